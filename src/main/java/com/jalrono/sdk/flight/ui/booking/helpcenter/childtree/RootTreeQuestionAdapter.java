/*
 * Binds a list of Question items to list rows that each show the question header and an icon
 * loaded by Picasso from the question's icon URL. getView inflates a row only when no reusable row
 * is passed in, and caches the title and image views in a holder kept in the row's plain tag. On
 * every call the header is also written into the res_id keyed tag, so that tag always matches the
 * question the row currently shows.
 */
package com.jalrono.sdk.flight.ui.booking.helpcenter.childtree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.Question;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for showing faq root list.
 */

public class RootTreeQuestionAdapter extends ArrayAdapter<Question> {

    public static final String TAG = RootTreeQuestionAdapter.class.getSimpleName();

    public RootTreeQuestionAdapter(Context context, List<Question> questionList) {
        super(context, 0, questionList);
    }

    /**
     * Looks up both child views once per inflated row; reused rows get them back from the tag
     * instead.
     */
    private static RootTreeViewHolder createViewHolder(View view) {
        RootTreeViewHolder holder = new RootTreeViewHolder();
        holder.titleView = (TextView) view.findViewById(FlightResources.Id.tv_question_title);
        holder.imageView = (ImageView) view.findViewById(FlightResources.Id.iv_question);
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Question question = getItem(position);

        RootTreeViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(FlightResources.Layout.ifl_row_decision_root_tree, parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
            convertView.setTag(FlightResources.Id.res_id, question.getHeader());
        } else {
            // A reused row was inflated by this adapter, so its plain tag is always a
            // RootTreeViewHolder.
            holder = (RootTreeViewHolder) convertView.getTag();
            convertView.setTag(FlightResources.Id.res_id, question.getHeader());
        }
        if (StringUtils.isNotNullOrEmpty(question.getHeader())) {
            holder.titleView.setText(question.getHeader());
        } else {
            // Clearing the text stops a reused row from keeping the previous question's title when
            // this header is null or empty.
            holder.titleView.setText("");
        }
        // Loading runs on every bind, including for reused rows, so the icon is replaced with the
        // current question's image.
        Picasso.with(convertView.getContext()).load(question.getIconUrl()).into(holder.imageView);
        return convertView;
    }

    private static final class RootTreeViewHolder {
        TextView titleView;
        ImageView imageView;
    }
}
