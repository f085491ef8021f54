/*
 * Renders each PnrPredictionResponseDay as one list row that can show up to two predicted booking
 * options. The day's first item goes into the unsuffixed views and the second into the views whose
 * names end in B. getView recycles rows with the ViewHolder pattern: createViewHolder looks up
 * every child view once per inflated row and applies fonts, and the holder is stored as the row's
 * tag. For each option, the item's RequestStatus selects one of three display states (result,
 * loading or no prediction). For a result, the score sets the opinion text, the colour and the
 * circular progress value.
 */
package com.jalrono.train.ixitrain.pnr_prediction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainAvailabilityPredictionActivity;
import com.jalrono.train.ixitrain.model.PnrPredictionListItem;
import com.jalrono.train.ixitrain.model.PnrPredictionResponseDay;
import com.jalrono.train.ixitrain.model.RequestStatus;
import com.jalrono.train.ixitrain.ui.widget.CircularProgressBar;

import java.util.List;

public final class PnrPredictionAdapter extends ArrayAdapter<PnrPredictionResponseDay> {

    /**
     * Keeps the views of one inflated row so recycled rows skip repeated findViewById calls.
     * Unsuffixed fields belong to the first option and B fields to the second, while llFirstOption
     * and llSecondOption wrap each option as a whole.
     */
    private static final class PnrPredictionViewHolder {
        TextView tvDepartureTime;
        TextView tvPredictionLabel;
        TextView tvClassTitle;
        TextView tvClass;
        TextView tvCurrentStatusLabel;
        TextView tvCurrentStatus;
        CircularProgressBar cpbCurrentProgress;
        TextView tvOpinion;
        TextView tvChance;
        ProgressBar pbPredictionLoader;
        TextView tvNoPrediction;
        LinearLayout llPredictionContainer;
        TextView tvClassTitleB;
        TextView tvClassB;
        TextView tvCurrentStatusLabelB;
        TextView tvCurrentStatusB;
        CircularProgressBar cpbCurrentProgressB;
        TextView tvOpinionB;
        TextView tvChanceB;
        ProgressBar pbPredictionLoaderB;
        TextView tvNoPredictionB;
        LinearLayout llPredictionDataContainerB;
        LinearLayout llFirstOption;
        LinearLayout llSecondOption;
    }

    /**
     * The row layout is always row_pnr_prediction_status, whatever textViewResourceId is passed;
     * getView also inflates that same layout itself.
     */
    public PnrPredictionAdapter(Context context, int textViewResourceId, List<PnrPredictionResponseDay> objects) {
        super(context, R.layout.row_pnr_prediction_status, objects);
    }

    /**
     * Fonts are applied here rather than in getView because a recycled row keeps its typefaces, so
     * once per inflated view is enough. Each id given a font must exist in the layout, or the
     * setTypeface call on the missing view throws NullPointerException.
     */
    private static PnrPredictionViewHolder createViewHolder(View convertView) {
        PnrPredictionViewHolder holder = new PnrPredictionViewHolder();
        holder.tvDepartureTime = (TextView) convertView.findViewById(R.id.tv_departure_time);
        holder.tvDepartureTime.setTypeface(FontUtils.getTypefaceRegular());
        holder.tvPredictionLabel = (TextView) convertView.findViewById(R.id.tv_prediction_label);
        holder.tvPredictionLabel.setTypeface(FontUtils.getTypefaceBold());
        
        holder.llFirstOption = (LinearLayout) convertView.findViewById(R.id.ll_first_option);
        holder.llSecondOption = (LinearLayout) convertView.findViewById(R.id.ll_second_option);
        
        holder.tvClassTitle = (TextView) convertView.findViewById(R.id.tv_class_title);
        holder.tvClassTitle.setTypeface(FontUtils.getTypefaceBold());
        holder.tvClass = (TextView) convertView.findViewById(R.id.tv_class);
        holder.tvClass.setTypeface(FontUtils.getTypefaceMedium());
        holder.tvCurrentStatusLabel = (TextView) convertView.findViewById(R.id.tv_current_status_label);
        holder.tvCurrentStatusLabel.setTypeface(FontUtils.getTypefaceBold());
        holder.tvCurrentStatus = (TextView) convertView.findViewById(R.id.tv_current_status);
        holder.tvCurrentStatus.setTypeface(FontUtils.getTypefaceMedium());
        holder.tvOpinion = (TextView) convertView.findViewById(R.id.tv_jalrono_opinion);
        holder.tvOpinion.setTypeface(FontUtils.getTypefaceRegular());
        holder.tvChance = (TextView) convertView.findViewById(R.id.tv_chance);
        holder.tvChance.setTypeface(FontUtils.getTypefaceMedium());
        holder.cpbCurrentProgress = (CircularProgressBar) convertView.findViewById(R.id.cpb_current_progress);
        
        holder.llPredictionContainer = (LinearLayout) convertView.findViewById(R.id.ll_prediction_container);
        holder.pbPredictionLoader = (ProgressBar) convertView.findViewById(R.id.pb_prediction_loader);
        holder.tvNoPrediction = (TextView) convertView.findViewById(R.id.tv_no_prediction);
        holder.tvNoPrediction.setTypeface(FontUtils.getTypefaceBold());

        holder.tvClassTitleB = (TextView) convertView.findViewById(R.id.tv_class_title_b);
        holder.tvClassTitleB.setTypeface(FontUtils.getTypefaceBold());
        holder.tvClassB = (TextView) convertView.findViewById(R.id.tv_class_b);
        holder.tvClassB.setTypeface(FontUtils.getTypefaceMedium());
        holder.tvCurrentStatusLabelB = (TextView) convertView.findViewById(R.id.tv_current_status_label_b);
        holder.tvCurrentStatusLabelB.setTypeface(FontUtils.getTypefaceBold());
        holder.tvCurrentStatusB = (TextView) convertView.findViewById(R.id.tv_current_status_b);
        holder.tvCurrentStatusB.setTypeface(FontUtils.getTypefaceMedium());
        holder.tvOpinionB = (TextView) convertView.findViewById(R.id.tv_jalrono_opinion_b);
        holder.tvOpinionB.setTypeface(FontUtils.getTypefaceRegular());
        holder.tvChanceB = (TextView) convertView.findViewById(R.id.tv_chance_b);
        holder.tvChanceB.setTypeface(FontUtils.getTypefaceMedium());
        holder.cpbCurrentProgressB = (CircularProgressBar) convertView.findViewById(R.id.cpb_current_progress_b);
        holder.llPredictionDataContainerB = (LinearLayout) convertView.findViewById(R.id.ll_prediction_data_container_b);
        holder.pbPredictionLoaderB = (ProgressBar) convertView.findViewById(R.id.pb_prediction_loader_b);
        holder.tvNoPredictionB = (TextView) convertView.findViewById(R.id.tv_no_prediction_b);
        holder.tvNoPredictionB.setTypeface(FontUtils.getTypefaceBold());
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PnrPredictionViewHolder holder;

        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // while leaving attachment to the list.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_pnr_prediction_status, parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The tag was set when this view was first inflated, so it holds a
            // PnrPredictionViewHolder as long as convertView came from this adapter.
            holder = (PnrPredictionViewHolder) convertView.getTag();
        }

        PnrPredictionResponseDay pnrPredictionResponseDay = getItem(position);
        // Only the first two items of a day are shown, and any further items are ignored. Each
        // status branch sets all four of its visibilities because a recycled row still shows
        // whatever the previous position left in it.
        if (pnrPredictionResponseDay.getPnrPredictionListItems().size() > 0) {
            holder.llFirstOption.setVisibility(View.VISIBLE);
        	PnrPredictionListItem item = (PnrPredictionListItem) pnrPredictionResponseDay.getPnrPredictionListItems().get(0);
            // When fromCode recognises the code, the enum's toString is shown; otherwise the raw
            // code from the item is displayed.
            if (TrainAvailabilityPredictionActivity.BookingClass.fromCode(item.getBookingClass()) != null)
                holder.tvClass.setText(TrainAvailabilityPredictionActivity.BookingClass.fromCode(item.getBookingClass()).toString());
            else
                holder.tvClass.setText(item.getBookingClass());
            holder.tvCurrentStatus.setText(item.getSeatStatus());
            // The date comes only from the first item. It is formatted as abbreviated weekday,
            // unpadded day of month, abbreviated month and four-digit year, and the second option
            // shows no date of its own.
            holder.tvDepartureTime.setText(DateUtils.formatDate(item.getTravelDate(), "EEE, d MMM yyyy"));
            if (item.getStatus() == RequestStatus.RESULT) {
                // Pick opinion text and colour from the prediction score
                if(item.getPrediction() > 0.8){
                    holder.tvOpinion.setText(R.string.yes);
                    holder.tvOpinion.setTextColor(getContext().getResources().getColor(R.color.pnr_pred_green));
                    holder.cpbCurrentProgress.setColor(getContext().getResources().getColor(R.color.pnr_pred_green));
                } else if(item.getPrediction() > 0.6) {
                    holder.tvOpinion.setText(R.string.maybe);
                    holder.tvOpinion.setTextColor(getContext().getResources().getColor(R.color.pnr_pred_orange));
                    holder.cpbCurrentProgress.setColor(getContext().getResources().getColor(R.color.pnr_pred_orange));
                } else {
                    holder.tvOpinion.setText(R.string.no);
                    holder.tvOpinion.setTextColor(getContext().getResources().getColor(R.color.pnr_pred_red));
                    holder.cpbCurrentProgress.setColor(getContext().getResources().getColor(R.color.pnr_pred_red));
                }

                // The score becomes a percentage truncated by the int cast, so 0.75 gives 75. The
                // colour set above comes from the same score, so the circle's colour and value
                // always agree.
                holder.cpbCurrentProgress.setProgressWithAnimation((int) (item.getPrediction() * 100.0));
                holder.cpbCurrentProgress.setVisibility(View.VISIBLE);
                holder.llPredictionContainer.setVisibility(View.VISIBLE);
                holder.pbPredictionLoader.setVisibility(View.GONE);
                holder.tvNoPrediction.setVisibility(View.GONE);
            } else if (item.getStatus() == RequestStatus.REQUESTED) {
                holder.pbPredictionLoader.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the progress circle's space in the layout, unlike the prediction
                // container and message, which are set to GONE.
                holder.cpbCurrentProgress.setVisibility(View.INVISIBLE);
                holder.llPredictionContainer.setVisibility(View.GONE);
                holder.tvNoPrediction.setVisibility(View.GONE);
            } else {
                holder.pbPredictionLoader.setVisibility(View.GONE);
                holder.cpbCurrentProgress.setVisibility(View.INVISIBLE);
                holder.llPredictionContainer.setVisibility(View.GONE);
                holder.tvNoPrediction.setVisibility(View.VISIBLE);
            }
        } else {
            // With no items the first option is hidden and the date cleared, so a recycled row
            // does not keep the previous day's date.
            holder.llFirstOption.setVisibility(View.GONE);
            holder.tvDepartureTime.setText("");
        }
        // The second option is handled independently of the first. It applies the same class,
        // status and score rules to the B views but sets no date.
        if (pnrPredictionResponseDay.getPnrPredictionListItems().size() > 1) {
            holder.llSecondOption.setVisibility(View.VISIBLE);
            PnrPredictionListItem item = (PnrPredictionListItem) pnrPredictionResponseDay.getPnrPredictionListItems().get(1);
            if (TrainAvailabilityPredictionActivity.BookingClass.fromCode(item.getBookingClass()) != null)
                holder.tvClassB.setText(TrainAvailabilityPredictionActivity.BookingClass.fromCode(item.getBookingClass()).toString());
            else
                holder.tvClassB.setText(item.getBookingClass());
            holder.tvCurrentStatusB.setText(item.getSeatStatus());
            if (item.getStatus() == RequestStatus.RESULT) {
                // Pick opinion text and colour from the prediction score
                if(item.getPrediction() > 0.8){
                    holder.tvOpinionB.setText(R.string.yes);
                    holder.tvOpinionB.setTextColor(getContext().getResources().getColor(R.color.pnr_pred_green));
                    holder.cpbCurrentProgressB.setColor(getContext().getResources().getColor(R.color.pnr_pred_green));
                } else if(item.getPrediction() > 0.6) {
                    holder.tvOpinionB.setText(R.string.maybe);
                    holder.tvOpinionB.setTextColor(getContext().getResources().getColor(R.color.pnr_pred_orange));
                    holder.cpbCurrentProgressB.setColor(getContext().getResources().getColor(R.color.pnr_pred_orange));
                } else {
                    holder.tvOpinionB.setText(R.string.no);
                    holder.tvOpinionB.setTextColor(getContext().getResources().getColor(R.color.pnr_pred_red));
                    holder.cpbCurrentProgressB.setColor(getContext().getResources().getColor(R.color.pnr_pred_red));
                }

                holder.cpbCurrentProgressB.setProgressWithAnimation((int) (item.getPrediction() * 100.0));
                holder.cpbCurrentProgressB.setVisibility(View.VISIBLE);
                holder.llPredictionDataContainerB.setVisibility(View.VISIBLE);
                holder.pbPredictionLoaderB.setVisibility(View.GONE);
                holder.tvNoPredictionB.setVisibility(View.GONE);
            } else if (item.getStatus() == RequestStatus.REQUESTED) {
                holder.pbPredictionLoaderB.setVisibility(View.VISIBLE);
                holder.cpbCurrentProgressB.setVisibility(View.INVISIBLE);
                holder.llPredictionDataContainerB.setVisibility(View.GONE);
                holder.tvNoPredictionB.setVisibility(View.GONE);
            } else {
                holder.pbPredictionLoaderB.setVisibility(View.GONE);
                holder.cpbCurrentProgressB.setVisibility(View.INVISIBLE);
                holder.llPredictionDataContainerB.setVisibility(View.GONE);
                holder.tvNoPredictionB.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding the wrapper is enough for days with one item. The inner B views keep their
            // old state until a later day with a second item rewrites them.
            holder.llSecondOption.setVisibility(View.GONE);
        }
        // The possibly recycled view is returned with its holder still attached as the tag.
        return convertView;
    }
}
