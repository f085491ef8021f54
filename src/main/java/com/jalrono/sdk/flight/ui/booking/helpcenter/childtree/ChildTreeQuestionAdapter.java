/*
 * Binds a list of Question items to list rows that show only the question header in a title text
 * view. getView inflates a row only when none is offered for reuse, and keeps the row's holder in
 * its plain tag so a reused row skips the view lookup. On every call it also writes the current
 * header into the res_id keyed tag, so that tag follows whichever question the row now shows.
 */
package com.jalrono.sdk.flight.ui.booking.helpcenter.childtree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.Question;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.ui.FlightResources;

import java.util.List;

public final class ChildTreeQuestionAdapter extends ArrayAdapter<Question> {

    public static final String TAG = RootTreeQuestionAdapter.class.getSimpleName();

    public ChildTreeQuestionAdapter(Context context, List<Question> questionList) {
        // A layout id of 0 is passed because getView below inflates its own row layout.
        super(context, 0, questionList);
    }

    private static ChildTreeViewHolder createViewHolder(View view) {
        ChildTreeViewHolder holder = new ChildTreeViewHolder();
        holder.titleView = (TextView) view.findViewById(FlightResources.Id.tv_question_title);
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Question question = getItem(position);

        ChildTreeViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(FlightResources.Layout.ifl_row_decision_child_tree, parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
            // The keyed tag is separate from the plain tag holding the holder, so the two never
            // overwrite each other.
            convertView.setTag(FlightResources.Id.res_id, question.getHeader());
        } else {
            holder = (ChildTreeViewHolder) convertView.getTag();
            convertView.setTag(FlightResources.Id.res_id, question.getHeader());
        }
        // For a null or empty header the text is left as it was, so a reused row keeps the title
        // it last showed.
        if (StringUtils.isNotNullOrEmpty(question.getHeader())) {
            holder.titleView.setText(question.getHeader());
        }
        return convertView;
    }

    private static final class ChildTreeViewHolder {
        TextView titleView;
    }
}
