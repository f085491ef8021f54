package com.jalrono.train.ixitrain.home.onetapbooking.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The one-tap booking offer that home shows for the journey last booked; refresh drops it once a
 * new booking goes to payment, so that home asks again.
 */
public class OneTapBookingViewModel extends ViewModel {

    public final MutableLiveData<String> offerLiveData = new MutableLiveData<>();
    private final SharedPreferences preferences;

    public OneTapBookingViewModel(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("one_tap_booking", Context.MODE_PRIVATE);
    }

    public void refresh() {
        preferences.edit().clear().apply();
        offerLiveData.setValue(null);
    }
}
