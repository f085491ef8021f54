/*
 * Shows a trip's cover header: a destination caption, a booking id row and an airport photo, all
 * taken from the FlightItinerary that newInstance serializes into the arguments under "KEY_TRIP".
 * onCreateView inflates the layout, fills the text and keeps the ImageView in a field.
 * onViewCreated then reads the arguments again and loads the photo into that field, so it depends
 * on onCreateView having run first. Both steps use the last onward segment, so the itinerary needs
 * at least one; with an empty list, get(size - 1) throws.
 */
package com.jalrono.sdk.flight.ui.booking.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.common.ImageUtils;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.squareup.picasso.Picasso;

public class FlightCoverFragment extends Fragment {

    public static final String tag = FlightCoverFragment.class.getSimpleName();
    public static final String canonicalName = FlightCoverFragment.class.getCanonicalName();

    private ImageView coverImage;

    public static FlightCoverFragment newInstance(FlightItinerary itinerary) {
        FlightCoverFragment frag = new FlightCoverFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_TRIP", itinerary);
        frag.setArguments(bundle);
        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FlightItinerary itinerary = (FlightItinerary) getArguments().getSerializable("KEY_TRIP");
        View root = inflater.inflate(FlightResources.Layout.ifl__fragment_flight_detail_cover, null);
        coverImage = (ImageView) root.findViewById(FlightResources.Id.iv_cover);
        ((TextView) root.findViewById(FlightResources.Id.tv_flight_cover_image_dst)).setText("Trip to " + itinerary.getOnwardSegments().get(itinerary.getOnwardSegments().size() - 1).getDestination());
        TextView orderIdView = (TextView) root.findViewById(FlightResources.Id.tv_booking_id);
        // The booking id row appears only for itineraries created with the IXIBOOK source; for any
        // other source the whole container is hidden rather than left blank.
        if (Itinerary.CreationSource.IXIBOOK == itinerary.getCreationSource()) {
            root.findViewById(FlightResources.Id.ll_trip_id_container).setVisibility(View.VISIBLE);
            orderIdView.setText(itinerary.getBookingId());
        } else {
            root.findViewById(FlightResources.Id.ll_trip_id_container).setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FlightItinerary itinerary = (FlightItinerary) getArguments().getSerializable("KEY_TRIP");
        // The photo is chosen by the arrival airport code of the final onward segment, at the
        // MEDIUM size.
        String imageUrl = ImageUtils.buildAirportImageUrl(itinerary.getOnwardSegments().get(itinerary.getOnwardSegments().size() - 1).getArriveAirportCode(), ImageUtils.Transform.MEDIUM);
        // The placeholder fills the view while the image downloads.
        Picasso.with(getActivity()).load(imageUrl).placeholder(FlightResources.Drawable.ifl_placeholder_flight_landscape).into(coverImage);
    }
}
