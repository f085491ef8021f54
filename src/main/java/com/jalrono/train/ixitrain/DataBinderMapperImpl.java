// The data binding mapper of the app module (what the data binding build step would generate): the
// binding class of each of the app's binding layouts.
package com.jalrono.train.ixitrain;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import databinding.ActivityAadharLinkWebViewBinding;
import databinding.AadharLinkingBinding;
import databinding.FragmentCabBookCardBinding;
import databinding.ActivityBusSearchAutocompleterBinding;
import databinding.TrainActivityBusCalendarBinding;
import shared.app.train.core.databinding.FragmentLoginBinding;
import internal.app.train.main.databinding.FragmentAuthenticationButtonsBinding;
import app.core.train.main.databinding.ActivitySignUpBinding;
import app.core.train.main.databinding.ActivityUpdateUserProfileBinding;
import modules.apps.train.main.databinding.ActivityTrainBookingConfirmationBinding;
import modules.apps.train.main.databinding.DialogTrainFareBreakUpBinding;
import modules.apps.train.main.databinding.LayoutFareBreakupRowBinding;
import modules.apps.train.main.databinding.LayoutFareRowBinding;

import java.util.HashMap;
import java.util.Map;

import app.common.train.main.databinding.ActivityTransactionDetailOldBinding;
import app.common.train.main.databinding.LayoutRowTransactionHistoryBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final Map<String, Integer> TAGS = new HashMap<>();

    static {
        TAGS.put("layout/aadhar_linking_0", R.layout.aadhar_linking);
        TAGS.put("layout/activity_aadhar_link_web_view_0", R.layout.activity_aadhar_link_web_view);
        TAGS.put("layout/activity_train_booking_confirmation_0", R.layout.activity_train_booking_confirmation);
        TAGS.put("layout/layout_fare_row_0", R.layout.layout_fare_row);
        TAGS.put("layout/layout_fare_breakup_row_0", R.layout.layout_fare_breakup_row);
        TAGS.put("layout/dialog_train_fare_break_up_0", R.layout.dialog_train_fare_break_up);
        TAGS.put("layout/fragment_login_0", R.layout.fragment_login);
        TAGS.put("layout/activity_transaction_detail_old_0", R.layout.activity_transaction_detail_old);
        TAGS.put("layout/layout_row_transaction_history_0", R.layout.layout_row_transaction_history);
        TAGS.put("layout/fragment_authentication_buttons_0", R.layout.fragment_authentication_buttons);
        TAGS.put("layout/activity_sign_up_0", R.layout.activity_sign_up);
        TAGS.put("layout/activity_update_user_profile_0", R.layout.activity_update_user_profile);
        TAGS.put("layout/activity_bus_search_autocompleter_0", R.layout.activity_bus_search_autocompleter);
        TAGS.put("layout/train_activity_bus_calendar_0", R.layout.train_activity_bus_calendar);
        TAGS.put("layout/fragment_cab_book_card_0", R.layout.fragment_cab_book_card);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.aadhar_linking) {
            return new AadharLinkingBinding(component, view);
        } else if (layoutId == R.layout.activity_aadhar_link_web_view) {
            return new ActivityAadharLinkWebViewBinding(component, view);
        } else if (layoutId == R.layout.activity_train_booking_confirmation) {
            return new ActivityTrainBookingConfirmationBinding(component, view);
        } else if (layoutId == R.layout.layout_fare_row) {
            return new LayoutFareRowBinding(component, view);
        } else if (layoutId == R.layout.layout_fare_breakup_row) {
            return new LayoutFareBreakupRowBinding(component, view);
        } else if (layoutId == R.layout.dialog_train_fare_break_up) {
            return new DialogTrainFareBreakUpBinding(component, view);
        } else if (layoutId == R.layout.fragment_login) {
            return new FragmentLoginBinding(component, view);
        } else if (layoutId == R.layout.activity_transaction_detail_old) {
            return new ActivityTransactionDetailOldBinding(component, view);
        } else if (layoutId == R.layout.layout_row_transaction_history) {
            return new LayoutRowTransactionHistoryBinding(component, view);
        } else if (layoutId == R.layout.fragment_authentication_buttons) {
            return new FragmentAuthenticationButtonsBinding(component, view);
        } else if (layoutId == R.layout.activity_sign_up) {
            return new ActivitySignUpBinding(component, view);
        } else if (layoutId == R.layout.activity_update_user_profile) {
            return new ActivityUpdateUserProfileBinding(component, view);
        } else if (layoutId == R.layout.activity_bus_search_autocompleter) {
            return new ActivityBusSearchAutocompleterBinding(component, view);
        } else if (layoutId == R.layout.train_activity_bus_calendar) {
            return new TrainActivityBusCalendarBinding(component, view);
        } else if (layoutId == R.layout.fragment_cab_book_card) {
            return new FragmentCabBookCardBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return views == null || views.length == 0 ? null : getDataBinder(component, views[0], layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id = TAGS.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
