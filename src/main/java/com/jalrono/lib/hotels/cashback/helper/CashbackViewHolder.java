/*
 * Holds direct references to the views of one cashback card, so CashbackUiHelper can fill them
 * without repeating lookups. newViewHolder resolves every field from the given root view once.
 * Apart from the card, the fields are package-private and are read by the helper in the same
 * package.
 */
package com.jalrono.lib.hotels.cashback.helper;

import androidx.cardview.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;

public class CashbackViewHolder {

    /**
     * The root view must contain every id listed here, because findViewById returns null for a
     * missing id and a view of another type fails the cast.
     */
    public static CashbackViewHolder newViewHolder(View view) {
        CashbackViewHolder holder = new CashbackViewHolder();
        holder.cvCashbackItem = (CardView) view.findViewById(R.id.cv_cashback_item);

        // Collapsible view
        holder.llCashbackItemCollapsed = (LinearLayout) view.findViewById(R.id.ll_cashback_item_collapsed);
        holder.ivCashbackStatus = (ImageView) view.findViewById(R.id.iv_cashback_status);
        holder.tvAmountCollapsed = (TextView) view.findViewById(R.id.tv_amount_collapsed);
        holder.tvCashbackStatusCollapsed = (TextView) view.findViewById(R.id.tv_cashback_status_collapsed);
        holder.tvCashbackDetailCollapsed = (TextView) view.findViewById(R.id.tv_cashback_detail_collapsed);

        // Expanded view
        holder.llCashbackItemExpanded = (LinearLayout) view.findViewById(R.id.ll_cashback_item_expanded);
        holder.llCashbackCardHeader = (LinearLayout) view.findViewById(R.id.ll_cashback_card_header);
        holder.tvAmountExpanded = (TextView) view.findViewById(R.id.tv_amount_expanded);
        holder.tvCashbackStatusExpanded = (TextView) view.findViewById(R.id.tv_cashback_status_expanded);
        holder.tvCashbackDetailExpanded = (TextView) view.findViewById(R.id.tv_cashback_detail_expanded);
        holder.tvBookingId = (TextView) view.findViewById(R.id.tv_booking_id);
        holder.tvSubmittedOn = (TextView) view.findViewById(R.id.tv_submitted_on);

        // Cashback History
        holder.llCashbackHistoryContainer = (LinearLayout) view.findViewById(R.id.ll_cashback_history_container);

        return holder;
    }

    /**
     * This is the only public field, so code outside this package can reach the card itself.
     */
    public CardView cvCashbackItem;

    // Collapsible view
    LinearLayout llCashbackItemCollapsed;
    ImageView ivCashbackStatus;
    TextView tvAmountCollapsed;
    TextView tvCashbackDetailCollapsed;
    TextView tvCashbackStatusCollapsed;

    // Expanded view
    LinearLayout llCashbackItemExpanded;
    LinearLayout llCashbackCardHeader;
    TextView tvAmountExpanded;
    TextView tvCashbackStatusExpanded;
    TextView tvCashbackDetailExpanded;
    TextView tvBookingId;
    TextView tvSubmittedOn;
    /**
     * renderCashback empties and refills this container on each expanded render.
     */
    LinearLayout llCashbackHistoryContainer;

}
