package com.jalrono.cabslib.booking.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jalrono.cabslib.booking.loader.BookingListLoader;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.lib.auth.IxiAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's cab bookings, as the bookings screen's cab tab and the cab bookings screen list them;
 * a booking pressed goes to the listener, which is the host screen where it is one.
 */
public class CabBookingFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Booking>> {

    public interface Listener {
        void onBookingClick(Booking booking);
    }

    public static final String TAG = CabBookingFragment.class.getSimpleName();

    private Listener listener;

    public static CabBookingFragment newInstance() {
        return new CabBookingFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoaderManager.getInstance(this).restartLoader(0, null, this).forceLoad();
    }

    @Override
    public Loader<List<Booking>> onCreateLoader(int id, Bundle args) {
        return new BookingListLoader(getActivity(), IxiAuth.getInstance().getMobileNumber(),
                IxiAuth.getInstance().getEmail(), true, 0, 10);
    }

    @Override
    public void onLoadFinished(Loader<List<Booking>> loader, List<Booking> bookings) {
        setListAdapter(new ArrayAdapter<Booking>(getActivity(), android.R.layout.simple_list_item_1,
                bookings == null ? new ArrayList<Booking>() : bookings) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                Booking booking = getItem(position);
                row.setText(booking.getCabDisplayName() + ", " + booking.getPickupAddress() + ": "
                        + booking.getBookingStatus().getDisplayName());
                return row;
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<List<Booking>> loader) {
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        if (listener != null) {
            listener.onBookingClick((Booking) list.getItemAtPosition(position));
        }
    }
}
