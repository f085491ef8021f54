/*
 * Shows the details of one bus booking from a serialized itinerary: a status badge, the operator,
 * the boarding point and time, the price, the PNR, one row per traveller seat, cancellation
 * figures and a provider contact line that can place a phone call. The itinerary arrives through
 * newInstance's arguments and is read back in onCreate. onViewCreated renders it once bindViews
 * has looked up the views. refreshItinerary stores a new itinerary and renders again. Tapping the
 * contact text asks for the call permission through Dexter, and the shared permissionListener
 * dials the number for whichever itinerary the field holds at that moment.
 */
package com.jalrono.lib.bus.booking.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.bus.AppResources.IdRes;
import com.jalrono.lib.bus.AppResources.LayoutRes;
import com.jalrono.lib.bus.AppResources.StringRes;
import com.jalrono.lib.bus.booking.entity.BusBookingStatusEnum;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.entity.TravellerSeatDetail;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.common.util.BusFormatUtils;
import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds the view references filled by bindViews and the itinerary being shown. showItinerary
 * writes into these fields, so it may only run after bindViews, once the view exists.
 */
public class BusBookingDetailFragment extends BaseFragment
{

    public static final String TAG = BusBookingDetailFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = BusBookingDetailFragment.class.getCanonicalName();

    private ImageView providerLogoView;

    private TextView tripStatusText;

    private TextView providerText;

    private TextView busTypeText;

    private TextView boardingPointText;

    private TextView boardingTimeText;

    private TextView tripAmountText;

    private TextView pnrText;

    private LinearLayout travellersContainer;

    private LinearLayout normalBookingContainer;

    private LinearLayout cancelledBookingContainer;

    private TextView cancellationChargesText;

    private TextView refundAmountText;

    private TextView queryConcernsText;

    /**
     * Set from the arguments in onCreate and replaced by refreshItinerary. The permission listener
     * reads this field, not the showItinerary parameter.
     */
    private BusItinerary itinerary;

    /**
     * The key written here must match the one read in onCreate. The framework keeps the arguments
     * Bundle across fragment re-creation, so the itinerary is restored without extra state saving.
     */
    public static BusBookingDetailFragment newInstance(BusItinerary itinerary)
    {
        BusBookingDetailFragment f = new BusBookingDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_BUS_ITINERARY", itinerary);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Precondition: the fragment was built through newInstance, otherwise there are no
        // arguments to read.
        itinerary = (BusItinerary) args.getSerializable("KEY_BUS_ITINERARY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(LayoutRes.fragment_bus_booking_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Passes false because the traveller container is freshly inflated and has no rows to
        // clear.
        showItinerary(false, itinerary);
    }

    private void bindViews(View view)
    {
        tripStatusText = (TextView) view.findViewById(IdRes.tv_trip_status);
        providerText = (TextView) view.findViewById(IdRes.tv_provider);
        busTypeText = (TextView) view.findViewById(IdRes.tv_bus_type);
        boardingPointText = (TextView) view.findViewById(IdRes.tv_boarding_point);
        boardingTimeText = (TextView) view.findViewById(IdRes.tv_boarding_time);
        tripAmountText = (TextView) view.findViewById(IdRes.tv_trip_amount);
        pnrText = (TextView) view.findViewById(IdRes.tv_pnr);
        travellersContainer = (LinearLayout) view.findViewById(IdRes.ll_travellers);
        normalBookingContainer = (LinearLayout) view.findViewById(IdRes.ll_normal_booking);
        cancelledBookingContainer = (LinearLayout) view.findViewById(IdRes.ll_cancelled_booking);
        cancellationChargesText = (TextView) view.findViewById(IdRes.tv_cancellation_charges);
        refundAmountText = (TextView) view.findViewById(IdRes.tv_refund_amount);
        providerLogoView = (ImageView) view.findViewById(IdRes.iv_provider_logo);
        queryConcernsText = (TextView) view.findViewById(IdRes.tv_query_concerns);
    }

    /**
     * The two status blocks overlap. PARTIALLY_CANCELLED enters both, so it shows the cancellation
     * charge and refund next to the normal trip details. CANCELLED enters only the first, which
     * hides the normal details and sets a red badge. BOOKED enters only the second, which sets the
     * green upcoming or completed badge. Amounts and traveller rows follow for every status.
     */
    private void showItinerary(final boolean willRefreshList, BusItinerary itinerary)
    {
        // The symbol is looked up once and put in front of each amount. For example, symbol S and
        // a total of 1250 shows as S followed by formatWholeNumber(1250).
        String currency =
                CurrencyConverter.getInstance().getCurrencySymbol(itinerary.getTotalPriceCurrency());

        if (itinerary.getBusBookingStatus().equals(BusBookingStatusEnum.CANCELLED)
                || itinerary.getBusBookingStatus().equals(BusBookingStatusEnum.PARTIALLY_CANCELLED))
        {
            // Only a full cancellation sets the red badge here. A partial cancellation gets its
            // badge text and colour from the block below.
            if (itinerary.getBusBookingStatus().equals(BusBookingStatusEnum.CANCELLED))
            {
                tripStatusText.setText(StringRes.cancelled);
                tripStatusText.setBackgroundColor(Color.parseColor("#E51818"));
                normalBookingContainer.setVisibility(View.GONE);
            }
            cancellationChargesText.setText(currency
                    + BusFormatUtils.formatWholeNumber(itinerary.getCancellationCharge()));
            refundAmountText.setText(currency
                    + BusFormatUtils.formatWholeNumber(itinerary.getRefundAmount()));
            cancelledBookingContainer.setVisibility(View.VISIBLE);
        }

        if (itinerary.getBusBookingStatus().equals(BusBookingStatusEnum.BOOKED)
                || itinerary.getBusBookingStatus().equals(BusBookingStatusEnum.PARTIALLY_CANCELLED))
        {
            // Uses the departure time, not the pickup time. after is strict, so a departure
            // exactly at now counts as completed.
            if (itinerary.getDepartureTime().after(DateUtils.now()))
            {
                tripStatusText.setText(StringRes.upcoming);
            }
            else
            {
                tripStatusText.setText(StringRes.completed);
            }
            tripStatusText.setBackgroundColor(Color.parseColor("#3D9A02"));
            providerText.setText(itinerary.getBusOperator());
            busTypeText.setText(itinerary.getBusType());
            // The layout's label is written again with the value, so a refresh reads the same as
            // the first showing.
            boardingPointText.setText("Boarding point - " + itinerary.getPickupPoint().getLocality());
            // HH is the 24-hour field, so 21:30 shows as 21:30 and 06:15 as 06:15.
            boardingTimeText.setText("Boarding time - "
                    + DateUtils.formatDate(itinerary.getPickupPoint().getTime(), "HH:mm"));
            // PNR visibility is only ever switched on here, and only for a non-blank PNR.
            if (StringUtils.isNotBlank(itinerary.getTicketPNR()))
            {
                pnrText.setVisibility(View.VISIBLE);
                pnrText.setText("PNR  " + itinerary.getTicketPNR());
            }
        }

        tripAmountText.setText(currency
                + BusFormatUtils.formatWholeNumber(itinerary.getTotalPrice()));
        // On a refresh the old rows are still in the container, and without this step the loop
        // would append a second set below them.
        if (willRefreshList)
        {
            travellersContainer.removeAllViews();
        }

        for (int i = 0; i < itinerary.getTravellerSeatDetails().size(); i++)
        {
            // Each row is inflated without a parent and then added to the container at the end of
            // the loop body.
            View row = getActivity().getLayoutInflater().inflate(LayoutRes.row_traveller, null);
            TravellerSeatDetail travellerSeatDetail = itinerary.getTravellerSeatDetails().get(i);
            TextView nameText = (TextView) row.findViewById(IdRes.tv_traveller_name);
            nameText.setText(travellerSeatDetail.getTraveller().getFullName() + " - "
                    + getString(StringRes.bus_seat) + travellerSeatDetail.getBusSeat().getSeatNumber());

            // The per-seat cancelled marker shows only when the booking is partially cancelled and
            // this particular seat is cancelled. In a fully cancelled booking no row gets the
            // marker.
            if (BusBookingStatusEnum.PARTIALLY_CANCELLED.equals(itinerary.getBusBookingStatus())
                    && BusBookingStatusEnum.CANCELLED.equals(travellerSeatDetail.getBookingStatus()))
            {
                row.findViewById(IdRes.tv_seat_status).setVisibility(View.VISIBLE);
            }

            // No separator after the last traveller
            if (i == itinerary.getTravellerSeatDetails().size() - 1)
            {
                row.findViewById(IdRes.iv_traveller_sep).setVisibility(View.GONE);
            }

            travellersContainer.addView(row);
        }

        // The config key is built from the provider id. For example, provider 7 reads
        // "bus_provider_7_contact".
        String number = AppConfig.getString("bus_provider_" + itinerary.getProviderId() + "_contact",
                "");
        String link = "<a href='tel:" + number + "'>" + number + "</a>";
        // The string resource must contain one format placeholder for the anchor. Html.fromHtml
        // turns the anchor markup into styled link text.
        queryConcernsText.setText(Html.fromHtml(String.format(
                getString(StringRes.concerns_and_questions), link)));
        // The click is handled on the whole text view, and the call starts only after the
        // permission flow below.
        queryConcernsText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                requestCallPermission();
            }
        });

        // Picasso loads the logo asynchronously and sets it on the image view when it arrives.
        Picasso.with(getActivity()).load(BusUrls.providerLogoUrl(itinerary.getProviderId()))
                .into(providerLogoView);
    }

    private void requestCallPermission()
    {
        // Dexter handles one request at a time. A request still pending is resumed with this
        // listener instead of a second one being started.
        if (Dexter.isRequestOngoing())
        {
            Dexter.continuePendingRequestIfPossible(permissionListener);
        }
        else
        {
            Dexter.checkPermission(permissionListener, android.Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * The number is re-read at grant time from the itinerary field, which refreshItinerary keeps
     * current.
     */
    private PermissionListener permissionListener = new PermissionListener()
    {

        @Override
        public void onPermissionGranted(PermissionGrantedResponse response)
        {
            String number = AppConfig.getString("bus_provider_" + itinerary.getProviderId()
                    + "_contact", "");
            try
            {
                // Encoding keeps characters such as spaces or '#' intact inside the tel: URI.
                // URLEncoder turns a space into '+', which the replace turns into %20, so "080
                // 1234" becomes "080%201234". Every Java platform must support UTF-8, so the catch
                // exists only because encode declares the checked exception.
                number = URLEncoder.encode(number, "UTF-8").replace("+", "%20");
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response)
        {
            // The Snackbar is anchored to the activity's content view. Its action opens this app's
            // system settings page, where the permission can be granted by hand.
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    StringRes.please_grant_call_permission, Snackbar.LENGTH_LONG)
                    .setAction(StringRes.settings, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Intent intent =
                                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                                            .fromParts("package", getActivity().getPackageName(),
                                                    null));
                            // The settings screen is started in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                    .show();
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token)
        {
            // Goes straight on to the system permission dialog without showing any rationale
            // first.
            token.continuePermissionRequest();
        }
    };

    /**
     * Passes true so the old traveller rows are removed. The itinerary field takes the new
     * itinerary.
     */
    public void refreshItinerary(BusItinerary itinerary)
    {
        // Assigned before rendering, so a permission granted after this refresh reads the new
        // provider id.
        this.itinerary = itinerary;
        showItinerary(true, itinerary);
    }

}
