/*
 * Renders one cashback claim into a card's view holder, as either a compact summary or an expanded
 * card with a history timeline running from booking to credit. renderCashback first stores the
 * item's Cashback and three resolved colors in static fields. It then picks the status text,
 * header color and icon from the claim status and fills whichever half of the card is shown. In
 * the expanded case it clears the history container and inflates up to four rows. Every private
 * helper reads the shared static Cashback, so each one depends on renderCashback having stored it
 * first. The small text helpers return either a fragment that starts with a space or an empty
 * string, so callers can append the result directly.
 */
package com.jalrono.lib.hotels.cashback.helper;

import android.content.Context;
import android.content.Intent;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrono.lib.components.activity.GenericWebViewActivity;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.cashback.entity.Cashback;
import com.jalrono.lib.hotels.cashback.entity.CashbackItem;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CashbackUiHelper {

    /**
     * Formats dates as a two-digit day, a short month name and a four-digit year, using the
     * default locale.
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Holds the claim being rendered. renderCashback replaces it on every call, and every helper
     * below reads it, so a helper called on its own would see whichever claim was rendered last.
     */
    private static Cashback cashback;
    /**
     * These three fields hold resolved color ints, not resource ids. They are set again from the
     * Context on each render.
     */
    private static int YELLOW_COLOR;
    private static int GRAY_COLOR;
    private static int RED_COLOR;

    public static void renderCashback(final Context context, CashbackItem cashbackItem,
                                      CashbackViewHolder holder) {
        // The colors are resolved before any history row is built, because the populate methods
        // read these fields rather than the Context.
        GRAY_COLOR = ContextCompat.getColor(context, R.color.gray_dark);
        RED_COLOR = ContextCompat.getColor(context, R.color.cashback_denied_color);
        YELLOW_COLOR = ContextCompat.getColor(context, R.color.app_yellow_color);

        cashback = cashbackItem.getCashback();

        // color holds a color resource id, which is resolved only when the header is painted.
        // imageResource is used only by the collapsed branch.
        int color;
        int imageResource;
        String statusText;
        // PENDING_PAYMENT and PAYMENT_FAILURE share the approved look. Any status not listed falls
        // to the default, which uses the generic cashback label and the processing icon.
        switch (cashback.getStatus()){
            case REJECTED:
                statusText = context.getString(R.string.cashback_denied);
                color = R.color.cashback_denied_color;
                imageResource = R.drawable.ic_cashback_denied;
                break;
            case PENDING_PAYMENT:
            case PAYMENT_FAILURE:
                statusText = context.getString(R.string.cashback_approved);
                color = R.color.cashback_approved_color;
                imageResource = R.drawable.ic_cashback_verified;
                break;
            case COMPLETE:
                statusText = context.getString(R.string.cashback_credited);
                color = R.color.cashback_credited_color;
                imageResource = R.drawable.ic_cashback_credited;
                break;
            case NEW_ENTRY:
                statusText = context.getString(R.string.claim_received);
                color = R.color.cashback_received_color;
                imageResource =  R.drawable.ic_cashback_processing;
                break;
            default:
                statusText = context.getString(R.string.cashback);
                color = R.color.background_material_dark;
                imageResource = R.drawable.ic_cashback_processing;
                break;
        }

        // One half is hidden and the other shown on every call, so a reused holder never displays
        // both layouts at once.
        if (cashbackItem.isExpanded()) {
            holder.llCashbackItemCollapsed.setVisibility(View.GONE);
            holder.llCashbackItemExpanded.setVisibility(View.VISIBLE);

            // The text joins the INR symbol, the raw amount, a space and the cashback label. An
            // amount of 150 gives the symbol, then "150 ", then the label.
            holder.tvAmountExpanded.setText(CurrencyUtils.getInstance().getCurrencySymbol("INR") + cashback.getCashbackAmount() + " " + context.getString(R.string.cashback));
            holder.tvCashbackStatusExpanded.setText(statusText);
            holder.llCashbackCardHeader.setBackgroundColor(ContextCompat.getColor(context, color));

            // For a type other than these three, the expanded detail text is left as it was.
            if (cashback.getType().equals(Cashback.Type.FLIGHT)) {
                holder.tvCashbackDetailExpanded.setText(context.getString(R.string.flight) + getAirportCodesText(context));
            } else if (cashback.getType().equals(Cashback.Type.HOTEL)) {
                holder.tvCashbackDetailExpanded.setText(context.getString(R.string.hotel_sentence_case) + getCityNameText(context));
            } else if (cashback.getType().equals(Cashback.Type.BUS)) {
                holder.tvCashbackDetailExpanded.setText(context.getString(R.string.bus) + getSourceDestCityText(context));
            }

            holder.tvBookingId.setText(cashback.getBookingId());
            holder.tvSubmittedOn.setText(TIME_FORMAT.format(cashback.getSubmissionDate()));

            // populate history
            holder.llCashbackHistoryContainer.removeAllViews();
            // Rows are inserted at indices 0 to 3 into a container that was just emptied, so each
            // insert appends and the timeline reads booking, claim, approval, credit.
            populateBookingRow(context, holder.llCashbackHistoryContainer, 0);
            populateClaimReceiveRow(context, holder.llCashbackHistoryContainer, 1);
            populateApprovalRow(context, holder.llCashbackHistoryContainer, 2);
            // A rejected claim ends at the approval row, which is drawn as the denial step with
            // its lower line hidden.
            if (cashback.getStatus() != Cashback.Status.REJECTED) {
                populateCreditRow(context, holder.llCashbackHistoryContainer, 3);
            }
        } else {
            holder.llCashbackItemExpanded.setVisibility(View.GONE);
            holder.llCashbackItemCollapsed.setVisibility(View.VISIBLE);

            holder.tvAmountCollapsed.setText(CurrencyUtils.getInstance().getCurrencySymbol("INR") + cashback.getCashbackAmount() + " Cashback");
            holder.tvCashbackStatusCollapsed.setText(statusText);
            holder.ivCashbackStatus.setImageResource(imageResource);

            // The collapsed flight detail shows the bare codes, such as "AAA - BBB". It falls back
            // to the flight label when either code is empty.
            if (cashback.getType().equals(Cashback.Type.FLIGHT)) {
                if (StringUtils.isNotEmpty(cashback.getDepartAirportCode()) &&
                        StringUtils.isNotEmpty(cashback.getArrivalAirportCode())) {
                    holder.tvCashbackDetailCollapsed.setText(cashback.getDepartAirportCode() + " - " + cashback.getArrivalAirportCode());
                } else {
                    holder.tvCashbackDetailCollapsed.setText(context.getString(R.string.flight));
                }
            } else if (cashback.getType().equals(Cashback.Type.HOTEL)) {
                holder.tvCashbackDetailCollapsed.setText(context.getString(R.string.hotel_sentence_case) + getCityNameText(context));
            } else if (cashback.getType().equals(Cashback.Type.BUS)) {
                // A bus shows only its label when collapsed, while the expanded view appends the
                // from–to cities.
                holder.tvCashbackDetailCollapsed.setText(context.getString(R.string.bus));
            }
        }
    }

    /**
     * The row is inflated with no parent and then added to the container, so it receives the
     * container's default layout params. The index must not exceed the container's current child
     * count.
     */
    private static View inflateRow(Context context, ViewGroup historyContainer, int index) {
        View historyRow = LayoutInflater.from(context).inflate(
                R.layout.row_cashback_history, null);
        historyContainer.addView(historyRow, index);
        return historyRow;
    }

    /**
     * The title is chosen by claim type, and any other type keeps the layout's default title. The
     * booking date always goes in the horizontal date slot.
     */
    private static void populateBookingRow(Context context, ViewGroup historyContainer, int index) {
        View historyRow = inflateRow(context, historyContainer, index);

        if (cashback.getType().equals(Cashback.Type.FLIGHT)) {
            ((TextView) historyRow.findViewById(R.id.tv_status_title)).setText(context.getString(R.string
                    .flight_ticket_booked));
        } else if (cashback.getType().equals(Cashback.Type.HOTEL)) {
            ((TextView) historyRow.findViewById(R.id.tv_status_title)).setText(context.getString(R.string
                    .hotel_room_booked));
        } else if (cashback.getType().equals(Cashback.Type.BUS)) {
            ((TextView) historyRow.findViewById(R.id.tv_status_title)).setText(context.getString(R.string
                    .bus_ticket_booked));
        }
        ((TextView) historyRow.findViewById(R.id.tv_status_date_horizontal)).setText(TIME_FORMAT.format(
                cashback.getBookingDate()));
    }

    private static void populateClaimReceiveRow(Context context, ViewGroup historyContainer, int index) {
        View historyRow = inflateRow(context, historyContainer, index);
        // The upper connector is shown here, while the booking row leaves it in its layout state.
        historyRow.findViewById(R.id.status_line_upper).setVisibility(View.VISIBLE);
        ((TextView) historyRow.findViewById(R.id.tv_status_title)).setText(context.getString(R.string.claim_received));

        // A NEW_ENTRY claim makes this the current step. It is highlighted yellow, its date moves
        // to the vertical slot, and the verification text is shown.
        if (cashback.getStatus() == Cashback.Status.NEW_ENTRY) {
            historyRow.setBackgroundColor(YELLOW_COLOR);
            historyRow.findViewById(R.id.tv_status_date_horizontal).setVisibility(View.GONE);
            historyRow.findViewById(R.id.tv_status_date_vertical).setVisibility(View.VISIBLE);
            ((TextView) historyRow.findViewById(R.id.tv_status_date_vertical)).setText(TIME_FORMAT.format(
                    cashback.getCreationDate()));
            historyRow.findViewById(R.id.tv_status_text).setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams statusThumbContainerParams = (RelativeLayout.LayoutParams)
                    historyRow.findViewById(R.id.ll_status_thumb_container).getLayoutParams();
            // This aligns the bottom edge of the thumb container with the bottom of the status
            // text, so the marker column spans the taller row.
            statusThumbContainerParams.addRule(RelativeLayout.ALIGN_BOTTOM, historyRow.findViewById(R
                    .id.tv_status_text).getId());

            ((TextView) historyRow.findViewById(R.id.tv_status_text)).setText(
                    String.format(context.getString(R.string.claim_under_verification_text),
                            cashback.getBookingId()));
        } else {
            ((TextView) historyRow.findViewById(R.id.tv_status_date_horizontal)).setText(TIME_FORMAT.format(
                    cashback.getCreationDate()));
        }
    }

    /**
     * The title defaults to approved, and the switch below overrides the title and styling for
     * each status.
     */
    private static void populateApprovalRow(Context context, ViewGroup historyContainer, int index) {
        View historyRow = inflateRow(context, historyContainer, index);
        historyRow.findViewById(R.id.status_line_upper).setVisibility(View.VISIBLE);
        ((TextView) historyRow.findViewById(R.id.tv_status_title)).setText(context.getString(R.string
                .cashback_approved));

        switch (cashback.getStatus()) {

            // Rejection is drawn in red as the last step. Setting the lower line INVISIBLE rather
            // than GONE keeps its space in the layout.
            case REJECTED:
                ((TextView) historyRow.findViewById(R.id.tv_status_title)).setText(context.getString(R.string.cashback_denied));
                ((TextView) historyRow.findViewById(R.id.tv_status_title)).setTextColor(RED_COLOR);
                historyRow.findViewById(R.id.status_line_upper).setBackgroundColor(RED_COLOR);
                historyRow.findViewById(R.id.iv_status_thumb).setBackgroundResource(R.drawable.circle_thumb_red);
                historyRow.findViewById(R.id.status_line_lower).setVisibility(View.INVISIBLE);

                historyRow.setBackgroundColor(YELLOW_COLOR);
                historyRow.findViewById(R.id.tv_status_date_horizontal).setVisibility(View.GONE);
                // The rejection date is optional. Without it, the vertical date view stays in its
                // layout state while the horizontal date is hidden.
                if (cashback.getRejectionDate() != null) {
                    historyRow.findViewById(R.id.tv_status_date_vertical).setVisibility(View.VISIBLE);
                    ((TextView) historyRow.findViewById(R.id.tv_status_date_vertical)).setText(TIME_FORMAT.format(
                            cashback.getRejectionDate()));
                }
                historyRow.findViewById(R.id.tv_status_text).setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams statusThumbContainerParams = (RelativeLayout.LayoutParams)
                        historyRow.findViewById(R.id.ll_status_thumb_container).getLayoutParams();
                statusThumbContainerParams.addRule(RelativeLayout.ALIGN_BOTTOM, historyRow.findViewById(R
                        .id.tv_status_text).getId());

                // For a type other than these three, the reference stays empty, so the template
                // receives a leading space before the booking id.
                String rejectionReference = "";
                if (cashback.getType().equals(Cashback.Type.FLIGHT)) {
                    rejectionReference = context.getString(R.string.the_pnr);
                } else if (cashback.getType().equals(Cashback.Type.HOTEL) || cashback.getType().equals(Cashback.Type.BUS)) {
                    rejectionReference = context.getString(R.string.the_booking_id);
                }

                // Bus claims use their own rejection template, and every other type uses the
                // general one.
                if (cashback.getType().equals(Cashback.Type.BUS)) {
                    ((TextView) historyRow.findViewById(R.id.tv_status_text)).setText(
                            String.format(context.getString(R.string
                                    .cashback_rejected_status_text_bus), rejectionReference + " " + cashback.getBookingId()));
                } else {
                    ((TextView) historyRow.findViewById(R.id.tv_status_text)).setText(
                            String.format(context.getString(R.string
                                    .cashback_rejected_status_text), rejectionReference + " " + cashback.getBookingId()));
                }
                break;
            // A claim still under verification shows this step as not yet reached: it is grayed
            // and has no date.
            case NEW_ENTRY:
                historyRow.findViewById(R.id.tv_status_date_horizontal).setVisibility(View.GONE);
                ((TextView) historyRow.findViewById(R.id.tv_status_title)).setTextColor(GRAY_COLOR);
                historyRow.findViewById(R.id.status_line_upper).setBackgroundColor(GRAY_COLOR);
                historyRow.findViewById(R.id.iv_status_thumb).setBackgroundResource(R.drawable.circle_thumb_gray);
                historyRow.findViewById(R.id.status_line_lower).setBackgroundColor(GRAY_COLOR);
                break;
            // The verified text combines the amount, the wallet prefix and the expected-date
            // suffix. With wallet "W" and no expected date, the second argument is "W " and the
            // third is "".
            case PENDING_PAYMENT:
            case PAYMENT_FAILURE:
                historyRow.setBackgroundColor(YELLOW_COLOR);
                historyRow.findViewById(R.id.tv_status_date_horizontal).setVisibility(View.GONE);
                if (cashback.getVerificationDate() != null) {
                    historyRow.findViewById(R.id.tv_status_date_vertical).setVisibility(View.VISIBLE);
                    ((TextView) historyRow.findViewById(R.id.tv_status_date_vertical)).setText(TIME_FORMAT.format(
                            cashback.getVerificationDate()));
                }
                historyRow.findViewById(R.id.tv_status_text).setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams statusThumbContainerParams2 = (RelativeLayout.LayoutParams)
                        historyRow.findViewById(R.id.ll_status_thumb_container).getLayoutParams();
                statusThumbContainerParams2.addRule(RelativeLayout.ALIGN_BOTTOM, historyRow.findViewById(R
                        .id.tv_status_text).getId());

                ((TextView) historyRow.findViewById(R.id.tv_status_text)).setText(
                        String.format(context.getString(R.string.cashback_claim_verified_text),
                                CurrencyUtils.getInstance().getCurrencySymbol("INR") + cashback.getCashbackAmount(), getWalletTypeText(),
                                getExpectedCreditDateText(context)));
                break;
            // For a completed claim this is a past step: the verification date, if present, goes
            // in the horizontal slot, and there is no highlight. A status not listed here keeps
            // the default approved title.
            case COMPLETE:
                if (cashback.getVerificationDate() != null) {
                    historyRow.findViewById(R.id.tv_status_date_horizontal).setVisibility(View.VISIBLE);
                    ((TextView) historyRow.findViewById(R.id.tv_status_date_horizontal)).setText(TIME_FORMAT.format(
                            cashback.getVerificationDate()));
                }
                break;
        }

    }

    /**
     * This is always the last row, so its lower connector is hidden.
     */
    private static void populateCreditRow(final Context context, ViewGroup historyContainer, int index) {
        View historyRow = inflateRow(context, historyContainer, index);
        historyRow.findViewById(R.id.status_line_upper).setVisibility(View.VISIBLE);
        historyRow.findViewById(R.id.status_line_lower).setVisibility(View.INVISIBLE);
        ((TextView) historyRow.findViewById(R.id.tv_status_title)).setText(context.getString(R.string
                .cashback_credited));

        // A credited claim highlights this row. Its text is filled with the first name, the
        // amount, the wallet prefix and the phone number, and the tail of the text is made
        // clickable.
        if (cashback.getStatus() == Cashback.Status.COMPLETE) {
            historyRow.setBackgroundColor(YELLOW_COLOR);
            historyRow.findViewById(R.id.tv_status_date_horizontal).setVisibility(View.GONE);
            if (cashback.getCreditDate() != null) {
                historyRow.findViewById(R.id.tv_status_date_vertical).setVisibility(View.VISIBLE);
                ((TextView) historyRow.findViewById(R.id.tv_status_date_vertical)).setText(TIME_FORMAT.format(
                        cashback.getCreditDate()));
            }
            historyRow.findViewById(R.id.tv_status_text).setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams statusThumbContainerParams = (RelativeLayout.LayoutParams)
                    historyRow.findViewById(R.id.ll_status_thumb_container).getLayoutParams();
            statusThumbContainerParams.addRule(RelativeLayout.ALIGN_BOTTOM, historyRow.findViewById(R
                    .id.tv_status_text).getId());

            SpannableString spannable = new SpannableString(String.format(context.getString(R.string.cashback_credited_status_text),
                    cashback.getFirstName(), CurrencyUtils.getInstance().getCurrencySymbol("INR") + cashback.getCashbackAmount(),
                    getWalletTypeText(), cashback.getPhoneNumber()));

            // A tap opens the in-app web view activity, passing the page address and the cashback
            // label as its title.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, GenericWebViewActivity.class);
                    intent.putExtra("KEY_URL", "https://www.travelapp.example/cashback");
                    intent.putExtra("KEY_TITLE", context.getString(R.string.cashback));
                    context.startActivity(intent);
                }
            };

            // the link covers the last 9 characters of the status text
            spannable.setSpan(clickableSpan, spannable.length() - 9, spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ((TextView) historyRow.findViewById(R.id.tv_status_text)).setText(spannable);
            ((TextView) historyRow.findViewById(R.id.tv_status_text)).setMovementMethod(
                    LinkMovementMethod.getInstance());
        } else {
            // When the claim is not yet credited, the row is grayed and shows no date.
            historyRow.findViewById(R.id.tv_status_date_horizontal).setVisibility(View.GONE);
            ((TextView) historyRow.findViewById(R.id.tv_status_title)).setTextColor(GRAY_COLOR);
            historyRow.findViewById(R.id.status_line_upper).setBackgroundColor(GRAY_COLOR);
            historyRow.findViewById(R.id.iv_status_thumb).setBackgroundResource(R.drawable.circle_thumb_gray);
            historyRow.findViewById(R.id.status_line_lower).setBackgroundColor(GRAY_COLOR);
        }
    }

    /**
     * A trailing space is added so the wallet name sits before the next word of the template. A
     * null or empty wallet yields "".
     */
    private static String getWalletTypeText() {
        if (StringUtils.isNotEmpty(cashback.getWallet())) {
            return cashback.getWallet() + " ";
        }
        return "";
    }

    /**
     * Returns " " followed by the in_city template filled with the city name, or "" when the city
     * is empty.
     */
    private static String getCityNameText(Context context) {
        if (StringUtils.isNotEmpty(cashback.getCityName())) {
            return " " + String.format(context.getString(R.string.in_city), cashback.getCityName());
        }
        return "";
    }

    /**
     * This is the same as getAirportCodesText and is used for the bus detail line. It yields ""
     * unless both codes are non-empty.
     */
    private static String getSourceDestCityText(Context context) {
        if (StringUtils.isNotEmpty(cashback.getDepartAirportCode()) &&
                StringUtils.isNotEmpty(cashback.getArrivalAirportCode())) {
            return " " + String.format(context.getString(R.string.from_to),
                    cashback.getDepartAirportCode(), cashback.getArrivalAirportCode());
        }
        return "";
    }

    /**
     * Appends the formatted expected credit date through the by_time template, or returns "" when
     * no date is set.
     */
    private static String getExpectedCreditDateText(Context context) {
        if (cashback.getExpectedCreditDate() != null) {
            return " " + String.format(context.getString(R.string.by_time),
                    TIME_FORMAT.format(cashback.getExpectedCreditDate()));
        }
        return "";
    }

    /**
     * Returns " " followed by the from_to template with both airport codes, and is used only in
     * the expanded flight detail.
     */
    private static String getAirportCodesText(Context context) {
        if (StringUtils.isNotEmpty(cashback.getDepartAirportCode()) &&
                StringUtils.isNotEmpty(cashback.getArrivalAirportCode())) {
            return " " + String.format(context.getString(R.string.from_to),
                    cashback.getDepartAirportCode(), cashback.getArrivalAirportCode());
        }
        return "";
    }

}
