package com.jalrono.lib.bus.booking.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.common.util.BusFormatUtils;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.DateUtils;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows a confirmed bus booking and lets the user call the provider's contact number once
 * CALL_PHONE is granted.
 */
public class BusBookingConfirmationFragment extends Fragment {

    public static final String TAG = BusBookingConfirmationFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = BusBookingConfirmationFragment.class.getCanonicalName();
    private static final String KEY_BUS_ITINERARY = "KEY_BUS_ITINERARY";

    private TextView originView;
    private TextView destinationView;
    private TextView travelDateView;
    private TextView busNameView;
    private TextView busTypeView;
    private TextView totalFareView;
    private TextView tripIdView;
    private TextView concernsView;

    private Button viewDetailsButton;

    private ImageView providerLogoView;

    private BusItinerary itinerary;

    private BookingConfirmationListener listener;

    private com.karumi.dexter.listener.single.PermissionListener permissionListener = new com.karumi.dexter.listener.single.PermissionListener() {
        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            // The number comes from config key "bus_provider_<id>_contact", so provider 12 reads
            // "bus_provider_12_contact". A provider with no entry yields an empty string.
            String mobileNumber = AppConfig.getString("bus_provider_" + itinerary.getProviderId() + "_contact", "");
            try {
                // Encoded before it goes into the tel: URI, so "+" becomes "%2B" and a space
                // becomes "%20". Every Java runtime supports UTF-8, so the catch below is not
                // reached in practice.
                String mobile = URLEncoder.encode(mobileNumber, "UTF-8").replace("+", "%20");
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile)));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
            // Without the permission no call is placed. The snackbar action lets the user grant
            // the permission from system settings instead.
            Snackbar.make(getActivity().findViewById(android.R.id.content), AppResources.StringRes.please_grant_call_permission, Snackbar.LENGTH_LONG).setAction(AppResources.StringRes.settings, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Build intent that displays the App settings screen.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri
                            .fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
        }

        @Override
        public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest request, PermissionToken token) {
            token.continuePermissionRequest();
        }

    };

    public BusBookingConfirmationFragment() {
    }

    /**
     * This is the only supported way to create the fragment. onViewCreated dereferences the
     * itinerary read from these arguments.
     */
    public static BusBookingConfirmationFragment newInstance(BusItinerary itinerary) {
        BusBookingConfirmationFragment bookingConfirmationFragment = new BusBookingConfirmationFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_BUS_ITINERARY, itinerary);
        bookingConfirmationFragment.setArguments(args);
        return bookingConfirmationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            itinerary = (BusItinerary) getArguments().getSerializable(KEY_BUS_ITINERARY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes.fragment_booking_confirmation, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        originView.setText(itinerary.getOriginCity());
        destinationView.setText(itinerary.getDestinationCity());

        // Shows the short weekday name, a two-digit day and the full month name.
        travelDateView.setText(DateUtils.formatDate(itinerary.getDepartureTime(), "EEE, dd MMMM"));

        busNameView.setText(itinerary.getBusOperator());
        busTypeView.setText(itinerary.getBusType());

        // The currency symbol is placed directly before the whole-number fare, with no space.
        totalFareView.setText(CurrencyConverter.getInstance().getCurrencySymbol(itinerary.getTotalPriceCurrency()) + BusFormatUtils.formatWholeNumber(itinerary.getTotalPrice()));

        tripIdView.setText(itinerary.getId());

        viewDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewTripDetails(itinerary);
                }
            }
        });
        // Same lookup as on permission grant. An empty value leaves an empty link in the text.
        String mobileNumber = AppConfig.getString("bus_provider_" + itinerary.getProviderId() + "_contact", "");
        // The string resource needs a %s placeholder for this anchor, and Html.fromHtml renders it
        // as a link.
        String mobileNumberFormatted = "<a href='tel:" + mobileNumber + "'>" + mobileNumber + "</a>";

        concernsView.setText(Html.fromHtml(String.format(getString(AppResources.StringRes.concerns_and_questions), mobileNumberFormatted)));

        // A tap anywhere on the text starts the permission flow, and the call follows a grant.
        concernsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCallPermission();

            }
        });

        Picasso.with(getActivity()).load(BusUrls.providerLogoUrl(itinerary.getProviderId())).into(providerLogoView);
    }

    // Resumes a pending permission request if one is ongoing, otherwise asks for CALL_PHONE.
    private void requestCallPermission() {
        if (com.karumi.dexter.Dexter.isRequestOngoing()) {
            com.karumi.dexter.Dexter.continuePendingRequestIfPossible(permissionListener);
        } else {
            com.karumi.dexter.Dexter.checkPermission(permissionListener, Manifest.permission.CALL_PHONE);
        }
    }

    private void bindViews(View view) {
        originView = (TextView) view.findViewById(AppResources.IdRes.tv_origin);
        destinationView = (TextView) view.findViewById(AppResources.IdRes.tv_destination);

        travelDateView = (TextView) view.findViewById(AppResources.IdRes.tv_travel_date);

        busNameView = (TextView) view.findViewById(AppResources.IdRes.tv_bus_name);
        busTypeView = (TextView) view.findViewById(AppResources.IdRes.tv_bus_type);

        totalFareView = (TextView) view.findViewById(AppResources.IdRes.tv_total_fare);

        tripIdView = (TextView) view.findViewById(AppResources.IdRes.tv_trip_id);

        viewDetailsButton = (Button) view.findViewById(AppResources.IdRes.btn_view_trip_details);

        providerLogoView = (ImageView) view.findViewById(AppResources.IdRes.iv_provider_logo);

        concernsView = (TextView) view.findViewById(AppResources.IdRes.tv_query_concerns);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement BookingConfirmationListener; attaching to anything else
        // throws.
        if (context instanceof BookingConfirmationListener) {
            this.listener = (BookingConfirmationListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement callbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that tapping view details after detach does nothing.
        this.listener = null;
    }

    public interface BookingConfirmationListener {

        void onViewTripDetails(BusItinerary itinerary);
    }
}
