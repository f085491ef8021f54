/*
 * Binds a list of CurrentAvailabilityModel rows to the row_current_reservation layout for an
 * Android list view. getView inflates a row only when no recycled view is offered. It then builds
 * a ViewHolder once through createViewHolder and stores it in the view's tag, so later binds skip
 * the findViewById lookups. Each bind copies the train number, name, source, destination and
 * departure time, then maps seven class strings to a text and one of three colours. Typefaces are
 * applied once per inflated row, not on every bind.
 */
package com.jalrono.train.ixitrain.current_reservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrono.lib.utils.FontUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.current_reservation.model.CurrentAvailabilityModel;

import java.util.ArrayList;

/**
 * ArrayAdapter supplies getItem and the item count from the list given to the constructor; this
 * class only overrides how each row is built and filled.
 */
public class CurrentAvailabilityAdapter extends ArrayAdapter<CurrentAvailabilityModel> {

    private static final String TAG = CurrentAvailabilityAdapter.class.getSimpleName();

    /**
     * Used only to resolve colour resources in getView; inflation goes through ArrayAdapter's
     * getContext() instead.
     */
    private Context context;

    /**
     * The list handed to super backs getItem(position), so positions in getView index into it.
     */
    public CurrentAvailabilityAdapter(Context context, ArrayList<CurrentAvailabilityModel> currentReservationsModels) {
        super(context, R.layout.row_current_reservation, currentReservationsModels);
        this.context = context;
    }

    /**
     * Fills one row; the list view calls this for each visible position and may pass back a row
     * that was already used for another position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        // No recycled row is offered, so inflate a fresh one, do the costly lookups once, and keep
        // the holder in the view's tag.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_current_reservation, null, false);
            viewHolder = createViewHolder(view);
            view.setTag(viewHolder);
        } else {
            // A recycled row was inflated by this adapter, so its tag holds a ViewHolder and the
            // cast succeeds.
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.trainNumberText.setText(getItem(position).getTrainNumber());
        viewHolder.trainNameText.setText(getItem(position).getTrainName());
        viewHolder.sourceText.setText(getItem(position).getSource());
        viewHolder.destinationText.setText(getItem(position).getDestination());
        viewHolder.departTimeText.setText(getItem(position).getDepartureTime());

        // Each class cell follows the same three-way rule, tested in order: a value containing "-"
        // shows the na string in black; otherwise a value containing "NE" is shown as-is in
        // alert_pink; anything else is shown as-is in available_green. The "-" test wins, so a
        // value like "NE-1" shows na. Every branch sets both text and colour, which matters
        // because a recycled row still carries the colour of its previous item. A null value would
        // throw a NullPointerException at contains, so each getter must return a non-null string.
        String class1A = getItem(position).getClass1A();
        if (class1A.contains("-")) {
            viewHolder.class1aText.setText(R.string.na);
            viewHolder.class1aText.setTextColor(context.getResources().getColor(R.color.black));
        } else if (class1A.contains("NE")) {
            viewHolder.class1aText.setText(class1A);
            viewHolder.class1aText.setTextColor(context.getResources().getColor(R.color.alert_pink));
        } else {
            viewHolder.class1aText.setText(class1A);
            viewHolder.class1aText.setTextColor(context.getResources().getColor(R.color.available_green));
        }

        String class2A = getItem(position).getClass2A();
        if (class2A.contains("-")) {
            viewHolder.class2aText.setText(R.string.na);
            viewHolder.class2aText.setTextColor(context.getResources().getColor(R.color.black));
        } else if (class2A.contains("NE")) {
            viewHolder.class2aText.setText(class2A);
            viewHolder.class2aText.setTextColor(context.getResources().getColor(R.color.alert_pink));
        } else {
            viewHolder.class2aText.setText(class2A);
            viewHolder.class2aText.setTextColor(context.getResources().getColor(R.color.available_green));
        }

        String classFC = getItem(position).getClassFC();
        if (classFC.contains("-")) {
            viewHolder.fcText.setText(R.string.na);
            viewHolder.fcText.setTextColor(context.getResources().getColor(R.color.black));
        } else if (classFC.contains("NE")) {
            viewHolder.fcText.setText(classFC);
            viewHolder.fcText.setTextColor(context.getResources().getColor(R.color.alert_pink));
        } else {
            viewHolder.fcText.setText(classFC);
            viewHolder.fcText.setTextColor(context.getResources().getColor(R.color.available_green));
        }

        String class3A = getItem(position).getClass3A();
        if (class3A.contains("-")) {
            viewHolder.class3aText.setText(R.string.na);
            viewHolder.class3aText.setTextColor(context.getResources().getColor(R.color.black));
        } else if(class3A.contains("NE")){
            viewHolder.class3aText.setText(class3A);
            viewHolder.class3aText.setTextColor(context.getResources().getColor(R.color.alert_pink));
        }else {
            viewHolder.class3aText.setText(class3A);
            viewHolder.class3aText.setTextColor(context.getResources().getColor(R.color.available_green));
        }

        String classCC = getItem(position).getClassCC();
        if (classCC.contains("-")) {
            viewHolder.ccText.setText(R.string.na);
            viewHolder.ccText.setTextColor(context.getResources().getColor(R.color.black));
        } else if(classCC.contains("NE")){
            viewHolder.ccText.setText(classCC);
            viewHolder.ccText.setTextColor(context.getResources().getColor(R.color.alert_pink));
        }else {
            viewHolder.ccText.setText(classCC);
            viewHolder.ccText.setTextColor(context.getResources().getColor(R.color.available_green));
        }

        String classSL = getItem(position).getClassSL();
        if (classSL.contains("-")) {
            viewHolder.slText.setText(R.string.na);
            viewHolder.slText.setTextColor(context.getResources().getColor(R.color.black));
        } else if(classSL.contains("NE")) {
            viewHolder.slText.setText(classSL);
            viewHolder.slText.setTextColor(context.getResources().getColor(R.color.alert_pink));
        } else {
            viewHolder.slText.setText(classSL);
            viewHolder.slText.setTextColor(context.getResources().getColor(R.color.available_green));
        }

        // Last of the seven class cells. Adding a class means a new ViewHolder field, a lookup and
        // typeface call in createViewHolder, and one more block like these.
        String class2S = getItem(position).getClass2S();
        if (class2S.contains("-")) {
            viewHolder.class2sText.setText(R.string.na);
            viewHolder.class2sText.setTextColor(context.getResources().getColor(R.color.black));
        } else if(class2S.contains("NE")) {
            viewHolder.class2sText.setText(class2S);
            viewHolder.class2sText.setTextColor(context.getResources().getColor(R.color.alert_pink));
        } else {
            viewHolder.class2sText.setText(class2S);
            viewHolder.class2sText.setTextColor(context.getResources().getColor(R.color.available_green));
        }

        // The same view object is returned whether it was just inflated or recycled.
        return view;
    }

    /**
     * Runs once per inflated row, never on a recycled one. If the layout lacks any of these ids,
     * findViewById returns null and the setTypeface calls below throw a NullPointerException.
     */
    private ViewHolder createViewHolder(View view) {

        ViewHolder viewHolder;
        viewHolder = new ViewHolder();
        viewHolder.trainNumberText = (TextView) view.findViewById(R.id.tv_train_number);
        viewHolder.trainNameText = (TextView) view.findViewById(R.id.tv_train_name);
        viewHolder.sourceText = (TextView) view.findViewById(R.id.tv_source);
        viewHolder.destinationText = (TextView) view.findViewById(R.id.tv_destination);
        viewHolder.departTimeText = (TextView) view.findViewById(R.id.tv_depart_time);
        viewHolder.departTimeTitleText = (TextView) view.findViewById(R.id.tv_depart_time_title);

        viewHolder.class1aText = (TextView) view.findViewById(R.id.tv_class_1a);
        viewHolder.class2aText = (TextView) view.findViewById(R.id.tv_class_2a);
        viewHolder.class3aText = (TextView) view.findViewById(R.id.tv_class_3a);
        viewHolder.fcText = (TextView) view.findViewById(R.id.tv_class_fc);
        viewHolder.ccText = (TextView) view.findViewById(R.id.tv_class_cc);
        viewHolder.slText = (TextView) view.findViewById(R.id.tv_class_sl);
        viewHolder.class2sText = (TextView) view.findViewById(R.id.tv_class_2s);

        // Title views are found here so they can be given a typeface; getView never changes their
        // text or colour.
        viewHolder.class1aTitleText = (TextView) view.findViewById(R.id.tv_class_1a_title);
        viewHolder.class2aTitleText = (TextView) view.findViewById(R.id.tv_class_2a_title);
        viewHolder.class3aTitleText = (TextView) view.findViewById(R.id.tv_class_3a_title);
        viewHolder.fcTitleText = (TextView) view.findViewById(R.id.tv_class_fc_title);
        viewHolder.ccTitleText = (TextView) view.findViewById(R.id.tv_class_cc_title);
        viewHolder.slTitleText = (TextView) view.findViewById(R.id.tv_class_sl_title);
        viewHolder.class2sTitleText = (TextView) view.findViewById(R.id.tv_class_2s_title);

        // The second setTypeface call replaces the first, so the train number ends up in the bold
        // typeface.
        viewHolder.trainNumberText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.trainNumberText.setTypeface(FontUtils.getBoldTypeface());
        viewHolder.trainNameText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.sourceText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.destinationText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.departTimeText.setTypeface(FontUtils.getDefaultTypeface());
        // As with the train number, the later bold call is the one that takes effect for the
        // departure time.
        viewHolder.departTimeText.setTypeface(FontUtils.getBoldTypeface());
        viewHolder.departTimeTitleText.setTypeface(FontUtils.getDefaultTypeface());

        // Only the typeface is set for the class cells here; their text and colour are set on
        // every bind in getView.
        viewHolder.class1aText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.class2aText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.class3aText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.fcText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.ccText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.slText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.class2sText.setTypeface(FontUtils.getDefaultTypeface());

        // Title views are styled only here, so their appearance is fixed for the life of the row.
        viewHolder.class1aTitleText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.class2aTitleText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.class3aTitleText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.fcTitleText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.ccTitleText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.class2sTitleText.setTypeface(FontUtils.getDefaultTypeface());
        viewHolder.slTitleText.setTypeface(FontUtils.getDefaultTypeface());

        return viewHolder;
    }

    /**
     * Static, so a holder keeps no reference to the adapter. The outer class reads its
     * package-private fields directly, and one instance lives in each row's tag.
     */
    private static final class ViewHolder {
        TextView trainNumberText;
        TextView trainNameText;
        TextView sourceText;
        TextView destinationText;
        TextView departTimeText;
        TextView departTimeTitleText;

        TextView class1aText;
        TextView class2aText;
        TextView class3aText;
        TextView fcText;
        TextView ccText;
        TextView slText;
        TextView class2sText;

        TextView class1aTitleText;
        TextView class2aTitleText;
        TextView class3aTitleText;
        TextView fcTitleText;
        TextView ccTitleText;
        TextView slTitleText;
        TextView class2sTitleText;
    }

}
