/*
 * Keeps three passenger counters and a cabin-class radio group consistent under a nine-seat limit,
 * with infants also capped by the number of adults. onViewCreated wires each NumberPicker's
 * listener, sets its range and then applies any preselection from the arguments. Each change to
 * adults or children recomputes the value from which the dependent pickers are disabled, and pulls
 * an over-limit selection down. The current counts and class live in public fields that the
 * hosting activity reads when the user confirms.
 */
package com.jalrono.train.ixitrain.home.home.forms.flight.travellerclassselection;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.analytics.module.CleverTapModule;
import com.jalrono.lib.components.activity.GenericWebViewActivity;
import com.jalrono.lib.common.views.NumberPicker;
import com.jalrono.lib.components.fragment.BaseFragment;
import com.jalrono.lib.flights.entity.common.TravelClass;
import com.jalrono.mypnrlib.R;
import com.jalrono.train.ixitrain.home.home.forms.flight.GroupBookingConfig;
import com.jalrono.train.ixitrain.home.home.forms.flight.GroupBookingConfigManager;

public class TravellerAndClassSelectionFragment extends BaseFragment {

    public static final int REQUEST_CODE;

    public NumberPicker adultsPicker;

    public NumberPicker childrenPicker;

    public NumberPicker infantsPicker;

    /**
     * Mirror the pickers' selections; they are updated by the listeners and the argument blocks,
     * read by the activity, and stay 0 until set.
     */
    public int adultCount, childCount, infantCount;

    public TravelClass travelClass;

    static {
        REQUEST_CODE = 0;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flights_fragment_traveller_and_class_selection, container, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adultsPicker = (NumberPicker) view.findViewById(R.id.np_adults);
        childrenPicker = (NumberPicker) view.findViewById(R.id.np_children);
        infantsPicker = (NumberPicker) view.findViewById(R.id.np_infants);
        // The adults picker shows its label only when group booking is enabled in the shared
        // config; a click on it reaches onLabelClicked below.
        adultsPicker.setShowLabel(GroupBookingConfigManager.groupBookingConfig.getEnabled());
        adultsPicker.setValueChangedListener(new NumberPicker.ValueChangedListener() {
            @Override
            public final void onValueChanged(@Nullable Integer newValue) {
                // A cleared picker counts as zero.
                newValue = newValue == null ? 0 : newValue;

                adultCount = newValue;

                Integer childNumber = childrenPicker.getSelected();
                // Children may fill only the seats adults leave. For example, 7 adults give a max
                // of 2, so a selected 4 children is pulled down to 2 and childCount follows.
                final int max = 9 - newValue;
                childrenPicker.setDisabledFrom(max + 1);
                if (childNumber != null && childNumber > max) {
                    childrenPicker.setSelected(max);
                    childCount = max;
                }

                Integer infantNumber = infantsPicker.getSelected();

                // infants are limited by the remaining seats and by the number of adults
                final int infantMax = Math.min(9 - newValue - childCount, newValue);
                // Uses childCount, which may have just been clamped above. With 7 adults and 2
                // children the limit is min(0, 7) = 0, so infants from 1 up are disabled.
                infantsPicker.setDisabledFrom(infantMax + 1);
                if (infantNumber != null && infantNumber > infantMax) {
                    infantsPicker.setSelected(infantMax);
                    infantCount = infantMax;
                }
            }

            @Override
            public final void onLabelClicked() {
                // A tracking failure is only logged, so the group booking page still opens.
                try {
                    ((CleverTapModule) JalronoTracker.getInstance().getCleverTapModule()).trackEvent("Group Booking Clicked", null);
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
                Intent intent = new Intent(getContext(), GenericWebViewActivity.class);
                GroupBookingConfig config = GroupBookingConfigManager.groupBookingConfig;
                intent.putExtra("KEY_URL", config.getLaunchUrl());
                intent.putExtra("KEY_TITLE", config.getTitle());
                startActivity(intent);
            }
        });
        adultsPicker.setMinValue(1);
        adultsPicker.setMaxValue(9);
        // A preselection is applied only for at most nine adults; otherwise adultCount stays 0,
        // and the child and infant checks below compare against that 0.
        if (getArguments() != null && getArguments().containsKey("KEY_SELECTED_ADULTS") &&
                getArguments().getInt("KEY_SELECTED_ADULTS") <= 9) {
            adultsPicker.setSelected(getArguments().getInt("KEY_SELECTED_ADULTS"));
            adultCount = getArguments().getInt("KEY_SELECTED_ADULTS");
            if (getArguments().containsKey("KEY_SELECTED_CHILDREN")) {
                // Caps adults by the children already chosen: 3 children disable adults from 7,
                // leaving at most 6.
                int max = 9 - getArguments().getInt("KEY_SELECTED_CHILDREN");
                adultsPicker.setDisabledFrom(max + 1);
            }
        }

        childrenPicker.setValueChangedListener(new NumberPicker.ValueChangedListener() {
            @Override
            public final void onValueChanged(@Nullable Integer newValue) {
                childCount = newValue == null ? 0 : newValue;
                // Adults may take the seats children leave, and infants the seats left, one an adult.
                adultsPicker.setDisabledFrom(9 - childCount + 1);
                // Same infant cap as in the adults listener; for example, 2 adults and 6 children
                // give min(1, 2) = 1.
                final int infantMax = Math.min(9 - adultCount - childCount, adultCount);
                infantsPicker.setDisabledFrom(infantMax + 1);
                Integer infantNumber = infantsPicker.getSelected();
                if (infantNumber != null && infantNumber > infantMax) {
                    infantsPicker.setSelected(infantMax);
                    infantCount = infantMax;
                }
            }

            @Override
            public final void onLabelClicked() {
            }
        });
        childrenPicker.setMaxValue(9);
        childrenPicker.setMinValue(0);
        // A preselected child count is taken only if it fits beside the adults. With 4 adults, up
        // to 5 children are accepted and 6 and above are disabled.
        if (getArguments().containsKey("KEY_SELECTED_CHILDREN") &&
                getArguments().getInt("KEY_SELECTED_CHILDREN") <= (9 - adultCount)) {
            childrenPicker.setSelected(getArguments().getInt("KEY_SELECTED_CHILDREN"));
            childrenPicker.setDisabledFrom(9 - adultCount + 1);
            childCount = getArguments().getInt("KEY_SELECTED_CHILDREN");
        }

        infantsPicker.setValueChangedListener(new NumberPicker.ValueChangedListener() {
            @Override
            public final void onValueChanged(@Nullable Integer newValue) {
                infantCount = newValue == null ? 0 : newValue;
            }

            @Override
            public final void onLabelClicked() {
            }
        });
        // The infant range itself stops at 4, on top of the seat and adult caps that
        // setDisabledFrom adds.
        infantsPicker.setMaxValue(4);
        infantsPicker.setMinValue(0);
        // Preselected infants are accepted only up to the adult count, and the seat cap is applied
        // only when adults are nonzero. With 2 adults and 6 children, infants are disabled from 2.
        if (getArguments().containsKey("KEY_SELECTED_INFANTS") &&
                getArguments().getInt("KEY_SELECTED_INFANTS") <= adultCount) {
            infantsPicker.setSelected(getArguments().getInt("KEY_SELECTED_INFANTS"));
            if (adultCount != 0) {
                int max = Math.min(9 - adultCount - childCount, adultCount) + 1;
                infantsPicker.setDisabledFrom(max);
            }

            infantCount = getArguments().getInt("KEY_SELECTED_INFANTS");
        }

        RadioGroup radioGroupClass = view.findViewById(R.id.radio_group_class);
        // The initial button is checked before the listener is attached, so travelClass is set
        // straight from the arguments here. A class other than the three handled leaves no button
        // checked.
        if (getArguments().containsKey("KEY_SELECTED_CLASS")) {
            travelClass = (TravelClass) getArguments().getSerializable("KEY_SELECTED_CLASS");
            if (travelClass == TravelClass.ECONOMY) {
                radioGroupClass.check(R.id.radiobutton_economy);
            } else if (travelClass == TravelClass.PREMIUM_ECONOMY) {
                radioGroupClass.check(R.id.radiobutton_premium_economy);
            } else if (travelClass == TravelClass.BUSINESS) {
                radioGroupClass.check(R.id.radiobutton_business);
            }

        }
        // Ids other than the three buttons leave travelClass as it was.
        radioGroupClass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radiobutton_economy) {
                    travelClass = TravelClass.ECONOMY;
                } else if (checkedId == R.id.radiobutton_premium_economy) {
                    travelClass = TravelClass.PREMIUM_ECONOMY;
                } else if (checkedId == R.id.radiobutton_business) {
                    travelClass = TravelClass.BUSINESS;
                }
            }
        });
    }
}
