package com.jalrono.sdk.flight.ui.detail;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrono.sdk.flight.base.entity.Flight;
import com.jalrono.sdk.flight.base.entity.FlightAmenity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The amenities of one flight. They come with its schedule: the seventh field of the schedule data
 * holds the initial of each amenity on board (w, p, e, f).
 */
public class AmenitiesDialogFragment extends DialogFragment {

    public static final String TAG = AmenitiesDialogFragment.class.getSimpleName();

    public static AmenitiesDialogFragment newInstance(Flight flight) {
        AmenitiesDialogFragment fragment = new AmenitiesDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_FLIGHT", flight);
        fragment.setArguments(args);
        return fragment;
    }

    static List<FlightAmenity> amenities(Flight flight) {
        String[] schedule = flight.getScheduleData() == null ? new String[0] : flight.getScheduleData().split("\\|");
        String onBoard = schedule.length > 6 ? schedule[6].toLowerCase(Locale.ENGLISH) : "";
        List<FlightAmenity> amenities = new ArrayList<>();
        for (FlightAmenity.Amenity amenity : FlightAmenity.Amenity.values()) {
            amenities.add(new FlightAmenity(amenity, onBoard.indexOf(Character.toLowerCase(amenity.name().charAt(0))) >= 0));
        }
        return amenities;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Flight flight = (Flight) getArguments().getSerializable("KEY_FLIGHT");
        List<String> rows = new ArrayList<>();
        for (FlightAmenity amenity : amenities(flight)) {
            String name = amenity.getAmenity().name().toLowerCase(Locale.ENGLISH);
            rows.add(Character.toUpperCase(name.charAt(0)) + name.substring(1) + (amenity.isAvailable() ? ": on board" : ": not on board"));
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(flight.getAirline().getName() + " " + flight.getCode())
                .setItems(rows.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
