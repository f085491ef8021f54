/*
 * Shows a flight fare breakdown built from a FareSummary and an optional booking status, both read
 * from the fragment arguments. onCreateView only inflates the layout, and onViewCreated does all
 * the work. It fills each fare row, reveals only the rows whose amounts apply, works out a total
 * and a payable amount, then walks the ancillary charges a second time to draw the insurance and
 * seat rows. Two fields, hasConvenienceFee and isNonRefundable, are set during that work and read
 * at the end to decide whether the non-refundable disclaimer is shown. A nested adapter renders
 * label/amount pairs, and a nested enum maps fee codes to display descriptions.
 */
package com.jalrono.lib.flights.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.o;
import com.jalrono.lib.common.login.ui.IndexedClickListener;
import com.jalrono.lib.flights.core.R;
import com.jalrono.lib.flights.entity.bookingconfirmation.FareSummary;
import com.jalrono.lib.flights.entity.bookingconfirmation.TaxAndFeeBreakupItem;
import com.jalrono.lib.flights.entity.common.AncillaryCharge;
import com.jalrono.lib.flights.entity.common.AncillaryType;
import com.jalrono.lib.flights.entity.common.FlightBookingStatus;
import com.jalrono.lib.flights.entity.insurance.DeferredPaymentMetaInfo;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class FlightFareSummaryFragment extends Fragment {

    /**
     * Shared baseline: it is the "unset" check for the money amount, the fallback for a null
     * convenience fee, and the floor the payable amount is clamped to.
     */
    public static final int ZERO_VALUE = 0;

    /**
     * Assigned in onViewCreated from the "KEY_FARE_SUMMARY" argument, so it is null until the view
     * has been created.
     */
    public FareSummary fareSummary;

    /**
     * Only ever set to true, when a positive convenience fee is shown; read at the end of
     * onViewCreated to reveal the disclaimer.
     */
    public boolean hasConvenienceFee;

    /**
     * Set by the insurance branches in the second ancillary pass, so the last insurance charge
     * processed decides its value.
     */
    public boolean isNonRefundable;

    public FlightFareSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    @Nullable
    public final View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_flight_fare_summary, container, false);
        return view;
    }

    /**
     * Appends the localized asterisk string to the given text, for example "Convenience Fee"
     * becomes "Convenience Fee*". The titles marked this way pair with the disclaimer revealed at
     * the end of onViewCreated.
     */
    public final String appendAsterisk(String text) {
        String asterisk = getString(R.string.asterisk);
        StringBuilder sb = new StringBuilder(text);
        sb.append(asterisk);
        return sb.toString();
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be present and must hold a FareSummary under this key, because
        // fareSummary is dereferenced without a null check below.
        fareSummary = (FareSummary) getArguments().getSerializable("KEY_FARE_SUMMARY");
        // A missing status yields null. Null changes the section heading and falls into the
        // non-failed branch when the payable title is chosen.
        FlightBookingStatus bookingStatus = getArguments().getSerializable("KEY_BOOKING_STATUS") != null ? (FlightBookingStatus) getArguments().getSerializable("KEY_BOOKING_STATUS") : null;

        View rootView = getView();

        int totalFare = 0;

        // Everything below runs only when the fragment has a view, so fareSummary is first
        // dereferenced here.
        if (rootView != null) {
            // With no booking status, the heading is replaced with the payment summary text;
            // otherwise the layout's own heading stays.
            if (bookingStatus == null) {
                TextView tvSectionHeading = (TextView) rootView.findViewById(R.id.tv_section_heading);
                tvSectionHeading.setText(getString(R.string.payment_summary));
            }

            // The symbol comes from the summary's currency code. The ancillary rows further down
            // use getCurrencySymbol() without a code instead.
            String currency = CurrencyUtils.instance.getCurrencySymbolForCode(fareSummary.getCurrency());

            // isFareTypeVisible is a nullable Boolean, so null counts as false and the container
            // keeps its layout visibility.
            if (fareSummary.isFareTypeVisible() != null && fareSummary.isFareTypeVisible()) {
                rootView.findViewById(R.id.ll_fare_type_container).setVisibility(View.VISIBLE);
            }
            TextView baseFare = (TextView) rootView.findViewById(R.id.tv_base_fare_amount);
            // The int cast truncates toward zero, so a base fare of 4999.99 is shown as "4999"
            // after the symbol.
            baseFare.setText(currency + (int) fareSummary.getBaseFare());

            // The three parts are summed first and truncated once: 100.6 + 50.6 + 0 gives 151.2,
            // which is shown as 151.
            int taxesAndFees = (int) (fareSummary.getServiceCharge() + fareSummary.getTaxes() + fareSummary.getFees());
            TextView taxeAndFees = (TextView) rootView.findViewById(R.id.tv_taxes_and_fee_amount);
            taxeAndFees.setText(currency + taxesAndFees);

            List<TaxAndFeeBreakupItem> taxesAndFeesBreakupList = fareSummary.getTaxAndFeeBreakup();
            // The breakup icon gets its listener and becomes visible only when there is at least
            // one breakup item. A null or empty list leaves the icon as the layout defines it.
            if (taxesAndFeesBreakupList != null && !taxesAndFeesBreakupList.isEmpty()) {
                rootView.findViewById(R.id.iv_taxes_and_fee_breakup).setOnClickListener(new IndexedClickListener(this, 3));
                rootView.findViewById(R.id.iv_taxes_and_fee_breakup).setVisibility(View.VISIBLE);
            }

            // Only a positive instant-off amount is shown, with a "- " prefix and the amount
            // truncated.
            if (fareSummary.getInstantOff() > 0) {
                TextView instantOffAmount = (TextView) rootView.findViewById(R.id.tv_instant_off_amount);
                instantOffAmount.setText("- " + currency + (int) fareSummary.getInstantOff());
                rootView.findViewById(R.id.ll_instant_off_container).setVisibility(View.VISIBLE);
            }

            // A money amount equal to zero falls back to the balance. For example, amount 0 and
            // balance 250.7 give igo = 250. The truncated value is used both for display and in
            // the payable calculation.
            float jalronoMoney = fareSummary.getJalronoMoneyAmount() == ZERO_VALUE ? fareSummary.getJalronoMoneyBalance() : fareSummary.getJalronoMoneyAmount();
            int igo = (int) jalronoMoney;
            if (igo > 0) {
                TextView jalronoMoneyAmount = (TextView) rootView.findViewById(R.id.tv_jalrono_money_amount);
                jalronoMoneyAmount.setText("- " + currency + igo);
                rootView.findViewById(R.id.ll_jalrono_money_container).setVisibility(View.VISIBLE);
            }
            // The null check comes first, because comparing a null boxed fee with 0 would throw on
            // unboxing.
            if (fareSummary.getConvenienceFee() != null && fareSummary.getConvenienceFee() > 0) {
                TextView convFee = (TextView) rootView.findViewById(R.id.tv_conv_fee);
                TextView convFeeTitle = (TextView) rootView.findViewById(R.id.tv_conv_fee_title);
                convFee.setText(currency + fareSummary.getConvenienceFee().intValue());
                rootView.findViewById(R.id.ll_conv_fee_container).setVisibility(View.VISIBLE);
                convFeeTitle.setText(appendAsterisk(getString(R.string.fragment_flight_fare_summary_conv_fee)));
                hasConvenienceFee = true;
            }

            // Math.abs means a discount stored as either -75 or 75 is shown the same way, as "- "
            // followed by the symbol and 75.
            if (Math.abs(fareSummary.getDiscount()) > 0) {
                TextView discount = (TextView) rootView.findViewById(R.id.tv_discount);
                discount.setText("- " + currency + (int) Math.abs(fareSummary.getDiscount()));
                rootView.findViewById(R.id.ll_discount_container).setVisibility(View.VISIBLE);
            }
            // The total starts from the truncated additional fare plus the convenience fee, with 0
            // used when the fee is null. For example, 1200.8 and 150 give 1350. Base fare, taxes
            // and discount are not added here.
            totalFare += (int) fareSummary.getAdditionalFare() + (fareSummary.getConvenienceFee() == null ? ZERO_VALUE :
                    fareSummary.getConvenienceFee().intValue());

            // Ancillary charges are summed separately, truncating after each charge
            int ancillaryTotal = 0;
            // For a free-cancellation premium with deferred payment info and a positive deferred
            // amount, only the part paid now is added. For example, amount 499.9 with 300 deferred
            // adds (int)199.9 = 199. Every other charge adds its full amount. Truncation happens
            // after each charge, so two charges of 10.6 give 20, not 21.
            if (fareSummary.getAncillaryCharges() != null) {
                for (AncillaryCharge ancillaryCharge : fareSummary.getAncillaryCharges()) {
                    if (ancillaryCharge.getAncillaryType() == AncillaryType.FREE_CANCELLATION_INSURANCE_PREMIUM) {
                        if (ancillaryCharge.getPaymentMetaInfo() != null) {
                            if (ancillaryCharge.getPaymentMetaInfo() instanceof DeferredPaymentMetaInfo) {
                                int amountToBePaid = ((DeferredPaymentMetaInfo) ancillaryCharge.getPaymentMetaInfo()).deferredInsuranceAmount;
                                if (amountToBePaid > 0) {
                                    ancillaryTotal = (int) (ancillaryTotal + (ancillaryCharge.getAmount() - amountToBePaid));
                                } else {
                                    ancillaryTotal = (int) (ancillaryTotal + ancillaryCharge.getAmount());
                                }
                            } else {
                                ancillaryTotal = (int) (ancillaryTotal + ancillaryCharge.getAmount());
                            }
                        } else {
                            ancillaryTotal = (int) (ancillaryTotal + ancillaryCharge.getAmount());
                        }
                    } else {
                        ancillaryTotal = (int) (ancillaryTotal + ancillaryCharge.getAmount());
                    }
                }
            }
            totalFare += ancillaryTotal;
            // The total row is shown only when the truncated money value is nonzero; otherwise it
            // is set to GONE.
            if (igo != 0) {
                TextView totalFareAmt = (TextView) rootView.findViewById(R.id.tv_total_fare_amount);
                totalFareAmt.setText(currency + totalFare);
                rootView.findViewById(R.id.ll_total_payable_amount).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.ll_total_payable_amount).setVisibility(View.GONE);
            }
            // FAILED and PAYMENT_FAILED get the failed title. Any other status, including null,
            // gets the payable-amount title.
            if (bookingStatus == FlightBookingStatus.FAILED || bookingStatus == FlightBookingStatus.PAYMENT_FAILED) {
                ((TextView) rootView.findViewById(R.id.tv_paid_on_provider_title))
                        .setText(getString(R.string.fragment_flight_fare_summary_paid_on_provider_failed));
            } else {
                ((TextView) rootView.findViewById(R.id.tv_paid_on_provider_title))
                        .setText(getString(R.string.payable_amount));
            }
            // Subtracts the money value and the instant-off amount, then truncates. For example,
            // 1500 - 200 - 100.5 = 1199.5 becomes 1199. A result at or below 0 is clamped to 0, so
            // the text never shows a negative payable amount.
            int payableAmount = (int) (totalFare - igo - fareSummary.getInstantOff());
            payableAmount = payableAmount <= ZERO_VALUE ? ZERO_VALUE : payableAmount;
            TextView paidOnProvider = (TextView) rootView.findViewById(R.id.tv_paid_at_provider_amount);
            paidOnProvider.setText(currency + payableAmount);

            // The second pass over the charges only updates views. Types other than the two
            // handled cases are skipped because the switch has no default branch.
            if (fareSummary.getAncillaryCharges() != null) {
                for (AncillaryCharge ancillaryCharge : fareSummary.getAncillaryCharges()) {
                    switch (ancillaryCharge.getAncillaryType()) {
                        case FREE_CANCELLATION_INSURANCE_PREMIUM:
                            View promisesFeeContainer = getView().findViewById(R.id.ll_free_cancellation_fee_container);
                            TextView promiseFeeTitle = (TextView) promisesFeeContainer.findViewById(R.id.tv_free_cancellation_title);
                            TextView promiseFee = (TextView) promisesFeeContainer.findViewById(R.id.tv_free_cancellation_fee);
                            TextView tvAncillaryPaymentInfo = (TextView) getView().findViewById(R.id.tv_ancillary_payment_info);

                            promisesFeeContainer.setVisibility(View.VISIBLE);
                            String currencySymbol = CurrencyUtils.instance.getCurrencySymbol();

                            if (ancillaryCharge.getAncillaryType() == AncillaryType.FREE_CANCELLATION_INSURANCE_PREMIUM) {
                                if (ancillaryCharge.getPaymentMetaInfo() instanceof DeferredPaymentMetaInfo) {
                                    if (ancillaryCharge.getPaymentMetaInfo() instanceof DeferredPaymentMetaInfo) {
                                        int amountToBePaid = ((DeferredPaymentMetaInfo) ancillaryCharge.getPaymentMetaInfo()).deferredInsuranceAmount;

                                        // The int deferred amount is compared with the charge
                                        // amount. When they are equal, the whole premium is
                                        // deferred: the fee row is hidden, the payment-info text
                                        // is shown, and the charge is not counted as
                                        // non-refundable.
                                        if (amountToBePaid == ancillaryCharge.getAmount()) {
                                            ViewUtils.setGone(promisesFeeContainer);
                                            ViewUtils.setVisibility(View.VISIBLE, tvAncillaryPaymentInfo);
                                            tvAncillaryPaymentInfo.setText(
                                                    String.format(
                                                            getString(R.string.ancillary_payment_info_text),
                                                            CurrencyUtils.instance.getCurrencySymbol(),
                                                            amountToBePaid
                                                    )
                                            );
                                            isNonRefundable = false;
                                        } else if (amountToBePaid > 0) {
                                            promiseFeeTitle.setText(appendAsterisk(getString(R.string.insurance_part_payment)));
                                            TextView tvDeferredPaymentDisclaimer = (TextView) promisesFeeContainer.findViewById(R.id.tv_deferred_payment_info);
                                            tvDeferredPaymentDisclaimer.setText(
                                                    String.format(
                                                            getString(R.string.deferred_insurance_payment_info),
                                                            currencySymbol,
                                                            amountToBePaid
                                                    )
                                            );
                                            promiseFee.setText(String.format("%s%d",currencySymbol, (int) ancillaryCharge.getAmount() - amountToBePaid));
                                            ViewUtils.setVisibility(View.VISIBLE, tvDeferredPaymentDisclaimer);
                                            isNonRefundable = true;
                                        } else {
                                            promiseFeeTitle.setText(appendAsterisk(getString(R.string.free_cancellation_fee)));
                                            promiseFee.setText(currencySymbol + (int) ancillaryCharge.getAmount());
                                            isNonRefundable = true;
                                        }
                                    }
                                } else {
                                    // Without deferred payment info, the full premium is shown and
                                    // the charge counts as non-refundable.
                                    promiseFeeTitle.setText(appendAsterisk(getString(R.string.free_cancellation_fee)));
                                    promiseFee.setText(currencySymbol + (int) ancillaryCharge.getAmount());
                                    isNonRefundable = true;
                                }

                                // getAmountBreakup() must not return null here. The breakup icon
                                // is shown and wired only when the list has entries, with a
                                // listener built from 1, this fragment and the current charge.
                                if (!ancillaryCharge.getAmountBreakup().isEmpty()) {
                                    ViewUtils.setVisibility(View.VISIBLE, promisesFeeContainer.findViewById(R.id.iv_insurance_brkup));
                                    promisesFeeContainer
                                            .findViewById(R.id.iv_insurance_brkup)
                                            .setOnClickListener(new o(1, this, ancillaryCharge));
                                }
                            } else {
                                isNonRefundable = false;
                            }
                            break;
                        case SEAT:
                            View seatFeeContainer = getView().findViewById(R.id.ll_seat_fee_container);
                            TextView seatFee = (TextView) seatFeeContainer.findViewById(R.id.tv_seat_fee);
                            seatFeeContainer.setVisibility(View.VISIBLE);
                            String currency1 = CurrencyUtils.instance.getCurrencySymbol();
                            // The seat fee is formatted through the amount string resource with
                            // the symbol and the truncated amount.
                            seatFee.setText(getString(R.string.amount, currency1, (int) ancillaryCharge.getAmount()));
                            break;
                    }
                }
            }
            // The disclaimer is only ever made visible here and is never hidden, so when neither
            // flag is set it keeps its layout visibility.
            if (isNonRefundable || hasConvenienceFee) {
                TextView tvNonrefundableDisclaimer = (TextView) getView().findViewById(R.id.tv_non_refundable_charges_disclaimer);
                ViewUtils.setVisibility(View.VISIBLE, tvNonrefundableDisclaimer);
            }

        }
    }

    /**
     * An inner adapter that shows label/amount pairs and inflates its own row layout, which is why
     * 0 is passed as the resource id. Being non-static, each instance also holds its enclosing
     * fragment.
     */
    public final class TaxBreakupAdapter extends ArrayAdapter<Pair<String, Integer>> {

        /**
         * Kept so getView can look up the layout inflater service.
         */
        public Context context;

        public TaxBreakupAdapter(FragmentActivity context, ArrayList<Pair<String, Integer>> feeMap) {
            super(context, 0, feeMap);
            this.context = context;
        }

        @NonNull
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused as-is, and a new row is inflated with no parent only when
            // none is supplied.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.item_tax_breakup_gst, null);
            }
            // Each item's first value is the label and its second the amount. For example, a pair
            // of ("Fuel Surcharge", 350) shows the currency symbol followed by "350".
            Pair<String, Integer> feeMap = getItem(position);
            ((TextView) view.findViewById(R.id.tv_breakup_label)).setText(feeMap.first);
            ((TextView) view.findViewById(R.id.tv_breakup_amount)).setText(new StringBuilder().append(CurrencyUtils.instance.getCurrencySymbol()).append(feeMap.second).toString());
            return view;
        }
    }

    /**
     * Maps each fee code to the description shown to the user. Codes are matched without regard to
     * case.
     */
    public enum TaxAndFeeBreakupItemMapping {
        PASSENGER_SERVICE_FEE("WO", "Passenger Service Fee"),
        USER_DEVELOPMENT_FEE("IN", "User Development Fee"),
        DEVELOPMENT_FEE("YM", "Development Fee"),
        SERVICE_TAX_ON_PREMIUM_CLASS("JN", "Service Tax on Premium Class"),
        FUEL_SURCHARGE("YQ", "Fuel Surcharge"),
        CARRIER_IMPOSED_MISC_FEE("YR", "Carrier Imposed Misc Fee"),
        SGST("SGST", "SGST"),
        CGST("CGST", "CGST"),
        UTGST("UTGST", "UTGST"),
        IGST("IGST", "IGST"),
        GST("GST", "GST"),
        CUTE("CUTE", "Common User Terminal Equipment Fee"),
        REGIONAL_CONNECTIVITY_FEE("RCS", "Regional Connectivity Fee"),
        OTHERS("OT", "Others"),
        GST_AIRLINE("K8", "GST(Airline)"),
        DISCOUNT("ICB", "Discount")
        ;

        private String code;
        private String description;

        TaxAndFeeBreakupItemMapping(String code, String description) {
            this.code = code;
            this.description = description;
        }

        /**
         * A linear scan over values() that returns the first entry whose code equals the argument
         * ignoring case, so "yq" returns FUEL_SURCHARGE. An unknown code, or a null code
         * (equalsIgnoreCase returns false for null), yields null, so callers must handle that
         * result.
         */
        public static TaxAndFeeBreakupItemMapping fromCode(String code) {
            for (TaxAndFeeBreakupItemMapping taxAndFeeBreakupItemMapping : values()) {
                if (taxAndFeeBreakupItemMapping.code.equalsIgnoreCase(code)) {
                    return taxAndFeeBreakupItemMapping;
                }
            }
            return null;
        }

        public final String getDescription() {
            return description;
        }
    }
}
