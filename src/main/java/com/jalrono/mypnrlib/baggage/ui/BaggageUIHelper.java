/*
 * Fills the baggage dialog layout from a BaggageInfo. It shows the dialog content, then sets the
 * checked-in and cabin rows or hides each one when its text is empty. Extra-charge entries appear
 * either in the fixed third row or, when there are several, as inflated rows added to a container.
 */
package com.jalrono.mypnrlib.baggage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.flight.BaggageInfo;

import java.util.List;

public class BaggageUIHelper {

    public static void renderBaggageInfo(Context context, BaggageInfo baggageInfo, View rootView) {
        LinearLayout dialogViewLayout = (LinearLayout) rootView.findViewById(R.id.ll_dialog_view);
        TextView tvRowOneData = (TextView) rootView.findViewById(R.id.tv_row_one_data);
        TextView tvRowTwoData = (TextView) rootView.findViewById(R.id.tv_row_two_data);
        TextView tvRowThreeData = (TextView) rootView.findViewById(R.id.tv_row_three_data);
        LinearLayout extraBaggageInfo = (LinearLayout) rootView
                .findViewById(R.id.ll_extra_baggage_info);
        LinearLayout llCheckedInBaggage = (LinearLayout) rootView.findViewById(R.id.ll_row_one);
        LinearLayout llCabinBaggage = (LinearLayout) rootView.findViewById(R.id.ll_row_two);
        LinearLayout llExtraBaggage = (LinearLayout) rootView.findViewById(R.id.ll_row_three);

        dialogViewLayout.setVisibility(View.VISIBLE);
        if (StringUtils.isNotEmpty(baggageInfo.getCheckinBaggageInfo())) {
            tvRowOneData.setText(baggageInfo.getCheckinBaggageInfo());
        } else {
            llCheckedInBaggage.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(baggageInfo.getCabinBaggageInfo())) {
            tvRowTwoData.setText(baggageInfo.getCabinBaggageInfo());
        } else {
            llCabinBaggage.setVisibility(View.GONE);
        }

        List<String> extraBaggageInfoList = baggageInfo.getExtraBaggageInfoList();
        // Zero entries hide row three, and exactly one entry is shown unsplit in row three's text.
        // Two or more entries are each split into a price and a weight range and added to the
        // container, while row three's own text stays as laid out.
        if (extraBaggageInfoList.isEmpty()) {
            llExtraBaggage.setVisibility(View.GONE);
        } else if (extraBaggageInfoList.size() == 1) {
            tvRowThreeData.setText(extraBaggageInfoList.get(0));
        } else {
            for (String extraBaggage : extraBaggageInfoList) {
                // Rows are appended to the container without clearing it first.
                extraBaggageInfo.addView(inflateExtraBaggageRow(context, extraBaggage));
            }
        }
    }

    private static View inflateExtraBaggageRow(Context context, final String extraBaggage) {
        View row = LayoutInflater.from(context)
                .inflate(R.layout.pnr_item_extra_baggage_row, null);
        // Entry holds the price and the weight range, separated by '-'
        String[] info = extraBaggage.split("-");
        TextView weightRange = (TextView) row.findViewById(R.id.tv_weight_range);
        // Only the first two '-' pieces are used: for "400-5 to 10 kg" the range is "5 to 10 kg"
        // and the price is "400". An entry with no '-' has no second piece, so indexing it throws
        // an ArrayIndexOutOfBoundsException.
        weightRange.setText(info[1]);
        TextView price = (TextView) row.findViewById(R.id.tv_price);
        price.setText(info[0]);
        return row;
    }
}
