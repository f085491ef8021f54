/*
 * Shows a bus result's cancellation charges on their own screen, with a toolbar that goes back.
 * The bus result arrives through the fragment arguments and is read in onCreate. It must be set
 * before onCreateView builds the toolbar, whose subtitle is the operator name. onViewCreated binds
 * the views and calls renderCharges, which adds one row per charge, fills the disclaimer with the
 * fare, and then shows the card.
 */
package com.jalrono.lib.bus.detail.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jalrono.lib.bus.AppResources.DrawableRes;
import com.jalrono.lib.bus.AppResources.IdRes;
import com.jalrono.lib.bus.AppResources.LayoutRes;
import com.jalrono.lib.bus.AppResources.StringRes;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.CancellationCharge;
import com.jalrono.lib.bus.common.util.BusFormatUtils;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CancellationPolicyFragment extends Fragment {

    public static final String TAG = CancellationPolicyFragment.class.getSimpleName();

    public static final String CLASS_NAME = CancellationPolicyFragment.class.getCanonicalName();

    /**
     * Read from the arguments in onCreate; the toolbar setup and renderCharges both read it
     * without a null check.
     */
    private BusResult busResult;


    private CardView cancellationCard;

    private LinearLayout chargesContainer;

    private TextView disclaimerText;


    public CancellationPolicyFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the result under the key that onCreate reads back; the result must be Serializable.
     */
    public static CancellationPolicyFragment newInstance(BusResult busResult) {
        CancellationPolicyFragment fragment = new CancellationPolicyFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_BUS_RESULT", busResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            busResult = (BusResult) getArguments().getSerializable("KEY_BUS_RESULT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.bus_fragment_cancellation, null);
        // The toolbar is set up here, before onViewCreated, and it relies on busResult having been
        // set in onCreate, which runs earlier.
        setupToolbar(view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        CurrencyConverter currencyConverter = CurrencyConverter.getInstance();
        // Charges are always shown with the INR symbol.
        String currencySymbol = currencyConverter.getCurrencySymbol("INR");
        renderCharges(currencySymbol);

    }

    private void renderCharges(String currencySymbol) {
        // With no charges, this returns before the disclaimer is filled and before the card is
        // made visible.
        if (busResult.getCancellationCharges() == null || busResult.getCancellationCharges().size() < 1) {
            return;
        }
        List<CancellationCharge> cancellationChargeList = new ArrayList<>(busResult.getCancellationCharges());
        int count = cancellationChargeList.size() - 1;
        for (int i = 0; i <= count; i++) {
            try{
                CancellationCharge cancellationCharge = cancellationChargeList.get(i);
                LayoutInflater inflater = LayoutInflater
                        .from(getActivity());
                LinearLayout chargeRootView = (LinearLayout) inflater
                        .inflate(LayoutRes.row_cancellation_charge, chargesContainer, false);
                TextView refundTimeText = (TextView) chargeRootView.findViewById(IdRes.tv_refund_time);
                TextView chargesText = (TextView) chargeRootView.findViewById(IdRes.tv_charges_value);
                TextView refundText = (TextView) chargeRootView.findViewById(IdRes.tv_refund_value);
                // Unlike the detail screen's rows, each row here also labels the charge with its
                // percentage, for example "(25%)" after the charges string.
                TextView chargesLabel = (TextView) chargeRootView.findViewById(IdRes.tv_charges_lbl);

                chargesLabel.setText(getString(StringRes.charges) + " (" + cancellationCharge.getCancellationChargePercent() + "%)");

                // Multiplying first and dividing by 100d keeps the maths in double precision even if
                // the percentage is an integer. For example, 25% of an 800 fare is 200.0.
                double chargeValue = (cancellationCharge.getCancellationChargePercent() * busResult.getFare()) / 100d;
                // The cast to int truncates instead of rounding. For example, 25% of a 799 fare is
                // 199.75 and shows as 199, and the refund of 599.25 shows as 599.
                chargesText.setText(currencySymbol + (int) chargeValue);
                refundText.setText(currencySymbol + (int) (busResult.getFare() - chargeValue));
                // The last charge is worded from its start date with its percent; earlier ones use
                // how long before departure their window ends.
                if (i == count) {
                    String duration = BusFormatUtils.formatDuration
                            (DateUtils.getMinutesBetween(cancellationCharge.getFromDate(), busResult.getDepartureTime()));
                    refundTimeText.setText(String.format(getString(StringRes.last_cancellation_charge),
                            duration, cancellationCharge.getCancellationChargePercent() + "%"));

                } else {
                    String duration = BusFormatUtils.formatDuration
                            (DateUtils.getMinutesBetween(cancellationCharge.getToDate(), busResult.getDepartureTime()));
                    refundTimeText.setText(String.format(getString(StringRes.before_the_trip),
                            duration));
                }
                chargesContainer.addView(chargeRootView);

                // Dividers go only between rows, so none follows the last one.
                if (i != count) {
                    View lineView = LayoutInflater.from(getActivity()).inflate(LayoutRes.bottom_border_view, null, false);
                    chargesContainer.addView(lineView);
                }
            } catch (Exception e){
                Crashlytics.logException(new Exception("Bus Cancellation Policy issue"+ busResult.getBusOperator(), e));
            }
        }
        // The disclaimer quotes the full fare truncated to a whole amount, using the same int cast
        // as the rows.
        disclaimerText.setText(String.format(getString(StringRes.disclaimer_cancellation_policy_text),
                currencySymbol + (int) busResult.getFare()));
        cancellationCard.setVisibility(View.VISIBLE);
    }

    private void setupToolbar(View view){
        Toolbar toolbar = (Toolbar) view.findViewById(IdRes.toolbar);
        toolbar.setTitle(StringRes.cancellation_policy);
        toolbar.setSubtitle(busResult.getBusOperator());
        toolbar.setNavigationIcon(DrawableRes.cmp_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is checked because the click can arrive after the fragment has been
                // detached.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

    }


    /**
     * Binds the three views renderCharges writes to; this must run before renderCharges.
     */
    private void bindViews(View view) {
        cancellationCard = (CardView) view.findViewById(IdRes.cv_cancellation_policy);
        chargesContainer = (LinearLayout) view.findViewById(IdRes.ll_cancellation_policy);
        disclaimerText = (TextView) view.findViewById(IdRes.tv_disclaimer_text);
    }

}
