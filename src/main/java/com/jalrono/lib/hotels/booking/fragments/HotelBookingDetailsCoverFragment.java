/*
 * Shows a hotel booking's name and city and lets the user cancel it through a confirmation dialog
 * and a background POST request. The booking arrives as a serialized fragment argument, and
 * setUpCoverData decides from it whether the cancel button is active. A click on an active button
 * leads to showDeleteConfirmDialog, which starts the loader with the booking. CancelBookingLoader
 * sends the request off the main thread and returns the booking id from the response, or null.
 * mCancelCallbacks shows and dismisses the shared progressDialog and, on success, broadcasts
 * BROADCAST_HOTEL_BOOKING_CANCELLED and notifies the attached activity.
 */
package com.jalrono.lib.hotels.booking.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.booking.entity.HotelBooking;
import com.jalrono.lib.hotels.common.HotelEventsTracker;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelBookingDetailsCoverFragment extends BaseFragment {

    public static final String TAG2 = HotelBookingDetailsCoverFragment.class.getCanonicalName();
    private static final String TAG = HotelBookingDetailsCoverFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the booking; the confirm dialog reuses the same
     * key for the loader's arguments Bundle.
     */
    public static final String KEY_BOOKING = "KEY_BOOKING";

    /**
     * Local broadcast action sent after the server confirms a cancellation; the Intent carries no
     * extras.
     */
    public static final String BROADCAST_HOTEL_BOOKING_CANCELLED = "com.jalrono.hotel.BOOKING_CANCELLED";

    public static final int ID_LOADER_CANCEL_BOOKING = 1;
    /**
     * Shared by onViewCreated, onCreateLoader and onLoadFinished; onDestroyView dismisses and
     * clears it so no dialog outlives the view.
     */
    private ProgressDialog progressDialog;

    /**
     * Implemented by the host activity to learn about a cancellation; onLoadFinished calls it only
     * on success, and the only call here passes the booking id returned by the server and true.
     */
    public interface Callbacks {

        public void onBookingCancelled(String cancelRequestId, boolean isCancelledSuccessful);

    }

    private Callbacks mListener;

    public static HotelBookingDetailsCoverFragment newInstance(HotelBooking hotelBooking) {
        HotelBookingDetailsCoverFragment frag = new HotelBookingDetailsCoverFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOKING, hotelBooking);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hot_fragment_cover_booking_detail, container, false);
    }



    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HotelBooking booking = (HotelBooking) getArguments().getSerializable(KEY_BOOKING);
        setUpCoverData(view, booking);
        // A loader still registered here means a cancellation started before the view was
        // recreated, for example after a rotation. initLoader reattaches mCancelCallbacks without
        // calling onCreateLoader, so the progress dialog has to be shown again here.
        if (getLoaderManager().getLoader(ID_LOADER_CANCEL_BOOKING) != null) {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.please_wait), true);
            getLoaderManager().initLoader(ID_LOADER_CANCEL_BOOKING, null, mCancelCallbacks);
        }
    }

    @Override public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroyView();
    }

    private void setUpCoverData(View view, HotelBooking booking) {
        TextView tvHotelName = (TextView) view.findViewById(R.id.tv_hotel_name);
        tvHotelName.setText(booking.getHotelName());
        TextView tvCityName=  (TextView) view.findViewById(R.id.tv_city_name);
        tvCityName.setText(StringUtils.formatForDisplay(booking.getCity()));

        Button btnCancel = (Button) view.findViewById(R.id.button_cancel_booking);
        // The tag doubles as the enabled flag: only a booking that is not cancelled and whose
        // check-in is not before today keeps itself as the tag. A cancelled booking gets a
        // restyled button with the cancelled text, any other past booking has the button hidden,
        // and both get a null tag.
        if ( (!booking.isCancelled()) && (!DateUtils.isBeforeToday(booking.getCheckIn()))) {
            btnCancel.setTag(booking);
        } else {
            if (booking.isCancelled()) {
                btnCancel.setBackgroundColor(Color.parseColor("#EE413B"));
                btnCancel.setTextColor(getResources().getColor(R.color.white));
                btnCancel.setText(R.string.cancelled);

            } else {
                btnCancel.setVisibility(View.GONE);
            }
            btnCancel.setTag(null);
        }


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // A null tag means the booking cannot be cancelled, so the click is ignored; with
                // no connection a toast is shown instead of the dialog.
                if (view.getTag() != null) {
                    if (!NetworkUtils.isConnected(getActivity())) {
                        AppUtils.showNoInternetToast(getActivity());
                    }else{
                        final HotelBooking booking = (HotelBooking) view.getTag();
                        showDeleteConfirmDialog(booking);
                    }
                }
            }
        });
    }

    private void showDeleteConfirmDialog(final HotelBooking booking) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.cancel_booking_confirmation);
        builder.setPositiveButton(R.string.cancel_booking, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {

                JalronoTracker.getInstance().trackEvent(getActivity(),
                        getActivity().getClass().getSimpleName(), "cancel_booking_clicked", "hotel",
                        booking.getHotelName() + "");
                Bundle args = new Bundle();
                args.putSerializable(KEY_BOOKING, booking);
                // restartLoader discards any earlier cancel loader so the booking in these args is
                // used; forceLoad is needed because an AsyncTaskLoader does not start loading on
                // its own.
                getLoaderManager().restartLoader(ID_LOADER_CANCEL_BOOKING, args, mCancelCallbacks)
                        .forceLoad();

            }
        });
        // The negative button only dismisses the dialog.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private LoaderManager.LoaderCallbacks<String> mCancelCallbacks = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int i, Bundle bundle) {
            // Runs only when no loader with this id exists, so the dialog is shown once per
            // request. The bundle comes from showDeleteConfirmDialog, because onViewCreated's
            // initLoader with null args runs only when the loader already exists.
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.please_wait), true);
            return new CancelBookingLoader(getActivity(), (HotelBooking) bundle.getSerializable
                    (KEY_BOOKING));
        }

        @Override
        public void onLoadFinished(Loader<String> stringLoader, String bookingId) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Destroying the loader right away stops the result from being delivered again. It
            // also keeps onViewCreated from treating a finished request as still running.
            getLoaderManager().destroyLoader(ID_LOADER_CANCEL_BOOKING);

            // A non-null id means the server response contained data; null covers both a failed
            // request and a response without it.
            if (bookingId != null) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(BROADCAST_HOTEL_BOOKING_CANCELLED));
                if (mListener != null) {
                    mListener.onBookingCancelled(bookingId, true);
                }
            } else {
                Toast.makeText(getActivity(), R.string.cancellation_failed,
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<String> stringLoader) {

        }
    };

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is optional; a host that does not implement Callbacks still gets the
        // broadcast.
        if (activity instanceof Callbacks) {
            mListener = (Callbacks) activity;
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Static, so it holds no reference to the fragment or its views while the request runs across
     * configuration changes.
     */
    private static class CancelBookingLoader extends AsyncTaskLoader<String> {

        private HotelBooking bookingObject;

        public CancelBookingLoader(Context context, HotelBooking bookingObject) {
            super(context);
            this.bookingObject = bookingObject;
        }

        @Override
        public String loadInBackground() {
            // Builds the JSON body from the booking's product type, booking id and provider id and
            // posts it synchronously on the loader's background thread.
            String cancelBookingUrl = UrlBuilder.getBookingCancellationUrl();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productType", bookingObject.getProductType());
                jsonObject.put("bookingId", bookingObject.getBookingId());
                jsonObject.put("providerId", bookingObject.getProviderId());
                JSONObject response = HttpClient.getInstance().execute
                        (JSONObject.class,
                                cancelBookingUrl, HttpClient.RequestType.POST, jsonObject
                                        .toString(), new int[]{1});
                // Success requires a data object. Only then is the hotel-cancel event tracked,
                // before the booking id inside data is returned, or null if data lacks it.
                if (response != null && response.has("data")) {

                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                    HotelEventsTracker.trackHotelCancel(getContext(), bookingObject);
                    return JsonUtils.getString(data, "bookingId", null);
                }
            } catch (JSONException e) {
                // JSON or network errors are only printed and fall through to null, which
                // onLoadFinished reports as a failed cancellation.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
