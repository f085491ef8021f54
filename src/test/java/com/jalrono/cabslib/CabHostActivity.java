package com.jalrono.cabslib;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.jalrono.cabslib.booking.BaseBookingFragment;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.search.fragments.CabSearchFragment;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.widget.CabWidgetFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that hosts the cab fragments as the app's cab screens do (the search
 * screen waits on the login part, see the README), and notes what the fragments hand to it.
 */
public class CabHostActivity extends BaseAppCompatActivity implements CabSearchFragment.Callbacks,
        BaseBookingFragment.Callbacks, CabWidgetFragment.CabWidgetListener {

    public final List<Object> events = new ArrayList<>();
    public CabSearchRequest selectedRequest;
    public CabResult selectedCab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fl_content);
        setContentView(content);
    }

    public void show(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment, tag).commitNow();
    }

    @Override
    public void onCabSelected(CabSearchRequest searchRequest, CabResult cabResult) {
        selectedRequest = searchRequest;
        selectedCab = cabResult;
        events.add("selected " + cabResult.getDisplayName());
    }

    @Override
    public void onOngoingBooking(Booking booking) {
        events.add(booking);
    }

    @Override
    public void onUpdateProfile() {
        events.add("update profile");
    }

    @Override
    public void onBookingComplete(Booking booking) {
        events.add(booking);
    }

    @Override
    public void onSurgeConfirmationRequired(Booking booking) {
        events.add(booking);
    }

    @Override
    public void onRatingPrompt() {
    }

    @Override
    public void onBookCab() {
        events.add("book cab");
    }

    @Override
    public void onTrackRide(Booking booking) {
        events.add(booking);
    }
}
