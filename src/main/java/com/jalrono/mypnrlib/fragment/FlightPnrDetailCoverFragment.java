/*
 * Renders the cover header of a flight trip: a "Trip to" line for the final onward destination,
 * the booking id for trips of the IXIBOOK source, and an image of the arrival airport loaded by
 * Picasso. The trip is read from arguments twice, once for the text in onCreateView and once for
 * the image in onViewCreated, which relies on ivCover having been assigned earlier.
 */
package com.jalrono.mypnrlib.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.squareup.picasso.Picasso;

public class FlightPnrDetailCoverFragment extends Fragment {

    public static final String TAG = FlightPnrDetailCoverFragment.class.getSimpleName();
    public static final String TAG2 = FlightPnrDetailCoverFragment.class.getCanonicalName();

    private static final String KEY_TRIP = "KEY_TRIP";

    private ImageView ivCover;

    public static FlightPnrDetailCoverFragment newInstance(
            FlightItinerary trip) {
        FlightPnrDetailCoverFragment fragment = new FlightPnrDetailCoverFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_TRIP, trip);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        FlightItinerary trip = (FlightItinerary) args.getSerializable(KEY_TRIP);
        View view = inflater.inflate(R.layout.pnr_fragment_flight_detail_cover, null);

        ivCover = (ImageView) view.findViewById(R.id.iv_cover);

        TextView tvDestination = (TextView) view.findViewById(R.id.tv_flight_cover_image_dst);
        // The last onward segment defines the destination, so the trip needs at least one onward
        // segment; an empty list makes get(-1) throw.
        FlightSegment lastSegment = trip.getOnwardSegments().get(trip.getOnwardSegments().size() - 1);
        tvDestination.setText("Trip to " + lastSegment.getDestination());

        TextView tvBookingIdLabel = (TextView) view.findViewById(R.id.tv_booking_id);
        // The booking id row shows only for IXIBOOK trips and is hidden for any other source.
        if (Itinerary.CreationSource.IXIBOOK.equals(trip.getCreationSource())) {
            view.findViewById(R.id.ll_trip_id_container).setVisibility(View.VISIBLE);
            tvBookingIdLabel.setText(trip.getBookingId());
        }
        else {
            view.findViewById(R.id.ll_trip_id_container).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        FlightItinerary trip = (FlightItinerary) args.getSerializable(KEY_TRIP);
        // The image URL is built from the last onward segment's arrival airport code at medium
        // size; the placeholder shows until Picasso loads the image into ivCover.
        final String imageUrl = ImageUtils.getAirportImageUrl(
                trip.getOnwardSegments().get(trip.getOnwardSegments().size() - 1).getArriveAirportCode(), ImageUtils.Transform.MEDIUM);
        Picasso.with(getActivity()).load(imageUrl)
                .placeholder(R.drawable.pnr_placeholder_flight_landscape).into(ivCover);
    }
}
