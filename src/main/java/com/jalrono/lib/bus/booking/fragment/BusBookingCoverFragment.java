package com.jalrono.lib.bus.booking.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.utils.DateUtils;
import com.squareup.picasso.Picasso;

/**
 * Header of the trip details, showing booking id, travel date and a destination image. It reports
 * a successful image load to an optional listener.
 */
public class BusBookingCoverFragment extends Fragment {

    private static final String TAG = BusBookingCoverFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = BusBookingCoverFragment.class.getCanonicalName();

    private static final String KEY_BUS_ITINERARY = "KEY_BUS_ITINERARY";

    private ImageLoadListener listener;

    public static BusBookingCoverFragment newInstance(BusItinerary itinerary) {
        BusBookingCoverFragment fragment = new BusBookingCoverFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_BUS_ITINERARY, itinerary);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes.bus_fragment_cover_detail, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be created through newInstance. A missing arguments bundle or itinerary throws
        // here.
        BusItinerary itinerary = (BusItinerary) getArguments().getSerializable(KEY_BUS_ITINERARY);
        bindItinerary(view, itinerary);
    }

    private void bindItinerary(View view, BusItinerary itinerary) {

        TextView bookingIdView = (TextView) view.findViewById(AppResources.IdRes.tv_booking_id);
        bookingIdView.setText(itinerary.getId());

        TextView travelDateView = (TextView) view.findViewById(AppResources.IdRes.bus_trip_date);
        // With no travel date the view keeps whatever text its layout sets.
        if (itinerary.getDepartureTime() != null) {
            // Always formatted in India time, whatever the device zone. The format is weekday,
            // unpadded day, short month and four-digit year.
            travelDateView.setText(DateUtils.formatDate(itinerary.getDepartureTime(), "EEE, d MMM yyyy", "Asia/Kolkata"));
        }

        final ImageView destinationImage = (ImageView) view.findViewById(AppResources.IdRes.iv_destination);
        Picasso.with(getActivity()).load(BusUrls.mediumImageUrl(itinerary.getDestinationCityMongoId())).into(destinationImage, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // Only a successful load notifies the listener; on error it is never called.
                if (listener != null) {
                    listener.onImageLoaded(destinationImage);
                }
            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * The fragment never clears this listener. It may be set before or after the view exists, but
     * only takes effect if set before the image finishes loading.
     */
    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    public interface ImageLoadListener {
        void onImageLoaded(ImageView imageView);
    }

}
