package com.jalrono.lib.bus.payment.fragment;

import android.os.Bundle;
import com.google.android.material.textfield.TextInputEditText;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.common.CardNumberValidator;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.bus.payment.entity.CardInfo;
import com.jalrono.lib.bus.payment.entity.PaymentMode;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.StringUtils;

import java.text.DecimalFormat;

/**
 * Card payment form. The mode and booking are read from the fragment arguments. On pay, the form
 * is validated and the filled CardInfo goes to the listener.
 */
public class CardPaymentFragment extends Fragment {

    public static final String simpleName = CardPaymentFragment.class.getSimpleName();
    public static final String canonicalName = CardPaymentFragment.class.getCanonicalName();

    private BusBookingDetail bookingDetail;
    private PaymentMode paymentMode;
    private RadioGroup cardTypeGroup;
    private RadioButton debitCardRadio;
    private RadioButton creditCardRadio;
    private TextInputEditText cardNumberInput;
    private TextInputEditText nameOnCardInput;
    private Spinner expiryMonthSpinner;
    private Spinner expiryYearSpinner;
    private TextInputEditText cvvInput;
    private Button payButton;
    private CardPaymentListener paymentListener;
    private CardInfo cardInfo = new CardInfo();

    /**
     * The argument keys must match the ones read in onCreate. Without these arguments,
     * onViewCreated fails on a null paymentMode or bookingDetail.
     */
    public static CardPaymentFragment newInstance(PaymentMode paymentMode, BusBookingDetail bookingDetail) {
        CardPaymentFragment fragment = new CardPaymentFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_BUS_BOOKING_DETAIL", bookingDetail);
        args.putSerializable("KEY_PAYMENT_MODE", paymentMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            bookingDetail = (BusBookingDetail) getArguments().getSerializable("KEY_BUS_BOOKING_DETAIL");
            paymentMode = (PaymentMode) getArguments().getSerializable("KEY_PAYMENT_MODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(AppResources.LayoutRes.fragment_credit_debit_card, container, false);

        return view;
    }

    /**
     * Checks every field rather than stopping at the first failure, so all errors show at once.
     * CardInfo is reused across calls and only valid fields are written. A field that fails keeps
     * its value from an earlier call, but the listener only sees CardInfo when everything passed.
     */
    public boolean validateForm() {

        boolean isValid = true;

        // validate card number
        String number = cardNumberInput.getText().toString().trim();
        if(StringUtils.isNotEmpty(number) && isValidCardNumber(number)) {
            cardInfo.setCardNum(number);
        }
        else {
            cardNumberInput.setError(getString(AppResources.StringRes.please_enter_a_valid_card_number));
            isValid = false;
        }

        // validate name
        String name = nameOnCardInput.getText().toString().trim();
        if(StringUtils.isNotEmpty(name)){
            cardInfo.setCardName(name);
        }
        else {
            nameOnCardInput.setError(getString(AppResources.StringRes.please_enter_card_holders_name));
            isValid = false;
        }

        // validate expiry month spinner
        if(expiryMonthSpinner.getSelectedItemPosition() == 0) {
            SuperToast.create(getActivity(), getString(AppResources.StringRes.please_select_expiry_month), 2750, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
            isValid = false;
        }
        else {
            // The cast requires the spinner entries to be Strings.
            cardInfo.setExpiryMonth(((String) expiryMonthSpinner.getSelectedItem()));
        }

        // validate expiry year spinner
        if(expiryYearSpinner.getSelectedItemPosition() == 0) {
            SuperToast.create(getActivity(), getString(AppResources.StringRes.please_select_expiry_year), 2750, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
            isValid = false;
        }
        else {
            cardInfo.setExpiryYear(((String) expiryYearSpinner.getSelectedItem()));
        }

        // validate CVV
        String cvv = cvvInput.getText().toString().trim();
        if(StringUtils.isNotEmpty(cvv)) {
            cardInfo.setCvv(cvv);
        }
        else {
            cvvInput.setError(getString(AppResources.StringRes.please_enter_cvv));
            isValid = false;
        }

        return isValid;
    }

    /**
     * A mode type of "Credit Card" (any case) uses isValidCard; every other mode type uses
     * isAcceptedCard. This uses the same test as onViewCreated, so keep the two matching.
     */
    private boolean isValidCardNumber(String cardNumber) {
        return "Credit Card".equalsIgnoreCase(paymentMode.getPaymentModeType()) ? CardNumberValidator.isValidCard(cardNumber) : CardNumberValidator.isAcceptedCard(cardNumber);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        if ("Credit Card".equalsIgnoreCase(paymentMode.getPaymentModeType())) {
            creditCardRadio.setChecked(true);
        } else {
            debitCardRadio.setChecked(true);
        }

        // "###.##" gives no grouping and at most two fraction digits, with no trailing zeros. For
        // example, 1250.5 becomes "1250.5" and 1250.0 becomes "1250".
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        String currencySymbol = CurrencyConverter.getInstance().getCurrencySymbol("INR");
        payButton.setText(String.format(getString(AppResources.StringRes.pay_amount), currencySymbol + decimalFormat.format(bookingDetail.getBusFare().getTotalFare())));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateForm runs first, so field errors appear even when no listener is set.
                // Tracking only happens for a valid form with a listener.
                if (validateForm() && paymentListener != null) {
                    JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "click_payment", "card type", paymentMode.getPaymentModeType());
                        paymentListener.onPayWithCard(paymentMode, cardInfo);
                }
            }
        });
    }

    private void bindViews(View view) {
        cardTypeGroup = (RadioGroup) view.findViewById(AppResources.IdRes.rg_card_type);
        debitCardRadio = (RadioButton) view.findViewById(AppResources.IdRes.rb_debit_card);
        creditCardRadio = (RadioButton) view.findViewById(AppResources.IdRes.rb_credit_card);
        cardNumberInput = (TextInputEditText) view.findViewById(AppResources.IdRes.tet_card_number);
        nameOnCardInput = (TextInputEditText) view.findViewById(AppResources.IdRes.tet_name_on_card);
        expiryMonthSpinner = (Spinner) view.findViewById(AppResources.IdRes.sp_month);
        expiryYearSpinner = (Spinner) view.findViewById(AppResources.IdRes.sp_year);
        cvvInput = (TextInputEditText) view.findViewById(AppResources.IdRes.tet_cvv_number);
        payButton = (Button) view.findViewById(AppResources.IdRes.btn_pay_amount);

        // Picks a brand icon from the typed prefix while the text is 1 to 4 characters long. After
        // that the last icon stays. Clearing the field removes the icon.
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (s.toString().length() <= 4) {
                    // Requires digit-only text, because parseInt throws on anything else. Leading
                    // zeros drop out, so "04" parses as 4.
                    int mLeadingDigits = Integer.parseInt(s.toString());
                    // The whole prefix is matched again at each keystroke, and unmatched values
                    // keep the previous icon. Typing 3000 shows: "3" JCB, "30" still JCB, "300"
                    // Diners, "3000" still Diners.
                    switch (mLeadingDigits) {
                        case 3: // JCB card
                        case 2131: // JCB card
                        case 1800: // JCB card
                            cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_jcb, 0);
                            break;
                        case 4: // Visa
                            cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_visa, 0);
                            break;
                        case 36: // Diner's Club
                        case 300:
                        case 301:
                        case 302:
                        case 303:
                        case 304:
                        case 305:
                            cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_diners, 0);
                            break;
                        case 38:
                            cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            break;
                        case 34: // American Express
                        case 37:
                            cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_amex, 0);
                            break;
                        case 2014:
                        case 2149:
                            cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            break;
                        case 6011: // Discover
                            cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_discover, 0);
                            break;
                        default:
                            // Only two-digit prefixes fall in this range. A lone "5" leaves the
                            // icon unchanged.
                            if (mLeadingDigits >= 51 && mLeadingDigits <= 55) {
                                // Mastercard
                                cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableRes.ic_master, 0);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Without a listener, pay only runs validation.
     */
    public void setPaymentListener(CardPaymentListener listener) {
        this.paymentListener = listener;
    }

    public interface CardPaymentListener {
        void onPayWithCard(PaymentMode paymentMode, CardInfo cardInfo);
    }
}
