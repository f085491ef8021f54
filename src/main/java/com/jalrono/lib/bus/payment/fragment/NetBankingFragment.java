/*
 * Shows a net-banking payment screen where popular providers appear as logo radio buttons split
 * across two radio groups, and every provider is listed in a spinner below a header item. onCreate
 * reads the payment mode and booking from the arguments and builds the popular and full provider
 * lists. onViewCreated then binds views, adds the buttons, fills the spinner and sets up the pay
 * button. The two groups and the spinner are kept in step, and two skip flags swallow the
 * callbacks that programmatic changes trigger. The pay button hands the chosen provider to a
 * registered listener.
 */
package com.jalrono.lib.bus.payment.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.bus.payment.entity.PaymentMode;
import com.jalrono.lib.bus.payment.entity.PaymentProvider;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.NetworkUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NetBankingFragment extends Fragment {

    public static final String simpleName = NetBankingFragment.class.getSimpleName();
    public static final String canonicalName = NetBankingFragment.class.getCanonicalName();

    private BusBookingDetail bookingDetail;
    private PaymentMode paymentMode;
    /**
     * Popular providers in argument order; a provider's index here is also its radio button's view
     * id.
     */
    private List<PaymentProvider> topProviders = new ArrayList<>();
    /**
     * Every provider, popular ones included, in argument order; spinner position p maps to index
     * p-1 here because of the header item.
     */
    private List<PaymentProvider> allProviders = new ArrayList<>();
    private RadioGroup topBanksGroup1;
    private RadioGroup topBanksGroup2;
    private Spinner otherBanksSpinner;
    private Button payButton;
    private BankPaymentListener paymentListener;
    /**
     * Set just before code checks a top button itself, so the next group callback only clears the
     * flag instead of moving the spinner again.
     */
    private boolean skipTopBankCallback = false;
    /**
     * Set just before code moves the spinner, so the next spinner callback only clears the flag
     * instead of clearing the radio groups.
     */
    private boolean skipSpinnerCallback = false;

    /**
     * Passes the payment mode and booking as serializable arguments, which onCreate reads back.
     */
    public static NetBankingFragment newInstance(PaymentMode paymentMode, BusBookingDetail bookingDetail) {
        NetBankingFragment fragment = new NetBankingFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_BUS_BOOKING_DETAIL", bookingDetail);
        args.putSerializable("KEY_PAYMENT_MODE", paymentMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both provider lists stay empty and the booking and mode stay null.
        if(getArguments() != null) {
            bookingDetail = (BusBookingDetail) getArguments().getSerializable("KEY_BUS_BOOKING_DETAIL");
            paymentMode = (PaymentMode) getArguments().getSerializable("KEY_PAYMENT_MODE");

            // split provider list into two lists
            for(PaymentProvider provider : paymentMode.getPaymentProviders()) {
                // A popular provider goes into both lists, so it can be picked either by button or
                // from the spinner.
                if(provider.isPopular()) {
                    topProviders.add(provider);
                }
                allProviders.add(provider);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(AppResources.LayoutRes.fragment_net_banking, container, false);

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        populateBankButtons();

        // populate spinner
        List<String> otherBanks = new ArrayList<>();
        // Position 0 is a header label, not a bank; selecting it changes nothing.
        otherBanks.add(getString(AppResources.StringRes.other_banks));
        for(PaymentProvider provider : allProviders) {
            otherBanks.add(provider.getBankName());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, otherBanks);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        otherBanksSpinner.setAdapter(dataAdapter);
        otherBanksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // This selection came from selectBankInSpinner after a top button was checked, so
                // the groups already match.
                if(skipSpinnerCallback) {
                    skipSpinnerCallback = false;
                }
                else if(position > 0) {
                    // Both groups are cleared with their listeners removed so clearCheck's -1
                    // callbacks don't run, then the listeners are restored.
                    topBanksGroup1.setOnCheckedChangeListener(null);
                    topBanksGroup1.clearCheck();
                    topBanksGroup1.setOnCheckedChangeListener(topGroup1Listener);
                    topBanksGroup2.setOnCheckedChangeListener(null);
                    topBanksGroup2.clearCheck();
                    topBanksGroup2.setOnCheckedChangeListener(topGroup2Listener);
                    PaymentProvider provider = allProviders.get(position-1);
                    // If the chosen bank also has a top button, its id is its topProviders index;
                    // the skip flag stops the group listener from setting the spinner back.
                    if(provider.isPopular() && topProviders.contains(provider)) {
                        int id1 = topProviders.indexOf(provider);
                        skipTopBankCallback = true;
                        RadioButton topButton = (RadioButton) view.findViewById(id1);
                        topButton.setChecked(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The pattern drops trailing zeros and rounds to at most two decimals, so a total of
        // 1250.0 shows as 1250 and 1234.567 as 1234.57.
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        String currencySymbol = CurrencyConverter.getInstance().getCurrencySymbol("INR");
        payButton.setText(String.format(getString(AppResources.StringRes.pay_amount), currencySymbol + decimalFormat.format(bookingDetail.getBusFare().getTotalFare())));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(paymentListener != null) {
                    PaymentProvider selectedProvider = getSelectedProvider();
                    if(selectedProvider != null) {
                        JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "click_payment", "bank name", selectedProvider.getBankName());
                        paymentListener.onPayWithBank(selectedProvider, paymentMode);
                    }
                    else {
                        // Shown when neither a top button nor a spinner bank below the header is
                        // chosen.
                        Toast.makeText(getActivity(), getString(AppResources.StringRes.select_bank_msg), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    /**
     * Method to populate the popular top banks
     * */
    private void populateBankButtons() {
        // Indexes alternate between columns: with five popular banks, 0, 2 and 4 go to the first
        // group and 1 and 3 to the second.
        int supportedBankCount = topProviders.size();
        for (int i = 0; i < supportedBankCount; i++) {
            PaymentProvider paymentProvider = topProviders.get(i);
            // For even banks, buttons added to first column
            if (i % 2 == 0) {
                addBankButton(i, paymentProvider, topBanksGroup1);
            } else {
                addBankButton(i, paymentProvider, topBanksGroup2);
            }
        }
    }

    /**
     * Add bank button to the radio group
     * */
    private void addBankButton(final int provDetailsIndex, final PaymentProvider paymentProvider, RadioGroup topBanksGroup) {
        final RadioButton bankButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.pl_column_top_bank, topBanksGroup, false);
        // The id is the provider's index in topProviders, which getCheckedBankId and
        // getSelectedProvider rely on.
        bankButton.setId(provDetailsIndex);
        final int dp = AppUtils.dpToPx(getActivity(), 1);
        // The bank name shows until the logo loads and stays if loading fails.
        bankButton.setText(paymentProvider.getBankName());
        Target logoTarget = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Skipped if the fragment is no longer added, since getResources needs an attached
                // host.
                if(isAdded()) {
                    // Scales by a quarter of the density: a 200x80 logo with dp of 3 becomes
                    // 150x60; multiplying before dividing keeps dp/4 from truncating to zero when
                    // dp is 1.
                    int finalWidth = bitmap.getWidth() * dp / 4;
                    int finalHeight = bitmap.getHeight() * dp / 4;
                    BitmapDrawable imageDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true));
                    bankButton.setText("");
                    bankButton.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }
        };
        // Storing the target on the button keeps it referenced, since Picasso holds targets weakly
        // and could drop the callback.
        bankButton.setTag(logoTarget);
        Picasso.with(getActivity()).load(NetworkUtils.getBaseUrl() + paymentProvider.getProviderImageUrl()).into(logoTarget);
        topBanksGroup.addView(bankButton);
    }

    /**
     * Method to get the checked Radio button's ID
     * @return Checked radio button's ID
     * */
    private int getCheckedBankId() {
        int top1ChkdId = topBanksGroup1.getCheckedRadioButtonId();
        int top2ChkdId = topBanksGroup2.getCheckedRadioButtonId();
        // The first group wins when set; otherwise group 2's id is returned, which is -1 when
        // nothing is checked in either.
        return (top1ChkdId != -1) ? top1ChkdId : top2ChkdId;
    }

    private void bindViews(View view) {
        topBanksGroup1 = (RadioGroup) view.findViewById(AppResources.IdRes.rg_top_banks1);
        topBanksGroup2 = (RadioGroup) view.findViewById(AppResources.IdRes.rg_top_banks2);
        otherBanksSpinner = (Spinner) view.findViewById(AppResources.IdRes.sp_other_banks);
        // Clearing before listeners are attached keeps startup from firing selection callbacks.
        topBanksGroup1.clearCheck();
        topBanksGroup2.clearCheck();
        topBanksGroup1.setOnCheckedChangeListener(topGroup1Listener);
        topBanksGroup2.setOnCheckedChangeListener(topGroup2Listener);

        payButton = (Button) view.findViewById(AppResources.IdRes.btn_net_banking_pay_amount);
    }

    /**
     * Field initializers run at construction, so both listeners exist before bindViews attaches
     * them.
     */
    private RadioGroup.OnCheckedChangeListener topGroup1Listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Consumes the flag set by the spinner listener, which has already synced the spinner.
            if(skipTopBankCallback) {
                skipTopBankCallback = false;
            }
            else {
                // -1 comes from clearCheck and needs no sync.
                if (checkedId != -1) {
                    // Clearing the other group keeps a single top bank checked across both
                    // columns.
                    topBanksGroup2.setOnCheckedChangeListener(null);
                    topBanksGroup2.clearCheck();
                    topBanksGroup2.setOnCheckedChangeListener(topGroup2Listener);
                    // Now check the corresponding item in spinner
                    selectBankInSpinner(checkedId);
                }
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener topGroup2Listener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Same rules as the first group's listener, with the roles of the groups swapped.
            if(skipTopBankCallback) {
                skipTopBankCallback = false;
            }
            else if(checkedId != -1) {
                topBanksGroup1.setOnCheckedChangeListener(null);
                topBanksGroup1.clearCheck();
                topBanksGroup1.setOnCheckedChangeListener(topGroup1Listener);
                // Now check the corresponding item in spinner
                selectBankInSpinner(checkedId);
            }
        }
    };

    /**
     * Maps a top index to its spinner row: with all providers [A, B, C, D] and top providers [B,
     * D], index 1 is D at position 3, shown at spinner position 4 after the header.
     */
    private void selectBankInSpinner(int checkedProviderIndex) {
        PaymentProvider checkedProvider = topProviders.get(checkedProviderIndex);
        int spinnerPosition = allProviders.indexOf(checkedProvider);
        // Set before setSelection so the spinner listener skips clearing the group that was just
        // checked.
        skipSpinnerCallback = true;
        otherBanksSpinner.setSelection(spinnerPosition + 1);
    }

    public void setPaymentListener(BankPaymentListener listener) {
        this.paymentListener = listener;
    }

    /**
     * Implemented by the host to start payment with the chosen bank and this fragment's payment
     * mode.
     */
    public interface BankPaymentListener {
        void onPayWithBank(PaymentProvider selectedProvider, PaymentMode paymentMode);
    }

    /**
     * Returns the checked top bank first, else the spinner's bank below the header, else null when
     * nothing is chosen.
     */
    public PaymentProvider getSelectedProvider() {
        int checkedProvDetailsIndex = getCheckedBankId();
        PaymentProvider checkedProvider = null;
        // Button ids are topProviders indexes, so a checked id maps straight to its provider.
        if (checkedProvDetailsIndex >= 0) {
            checkedProvider = topProviders.get(checkedProvDetailsIndex);
        } else if (otherBanksSpinner.getSelectedItemPosition() > 0) // Since first item in spinner is other banks
        {
            int otherBankPosition = otherBanksSpinner.getSelectedItemPosition() - 1;
            checkedProvider = allProviders.get(otherBankPosition);
        }

        return checkedProvider;
    }
}
