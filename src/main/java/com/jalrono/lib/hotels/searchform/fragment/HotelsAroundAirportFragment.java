/*
 * Shows a horizontal row of hotels near the arrival airport of the user's first active flight
 * trip, and hides its parent container when there is nothing to show. When the view is created,
 * and again on each trips-updated local broadcast, fetchHotels reads the last onward segment of
 * that trip and starts a HotelStaticDataTask for its airport code. When that task returns, it
 * fills the header, the adapter and the click handlers. A city search request built from the
 * response and the trip dates is shared by the item click and the view-all button, and both pass
 * it to the Callbacks set by the host. A running task is cancelled before a new one starts, and
 * again in onDestroyView along with unregistering the receiver.
 */
package com.jalrono.lib.hotels.searchform.fragment;

import com.jalrono.lib.utils.GeoUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.components.helper.RecyclerItemClickSupport;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.HotelStaticResponse;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.searchresults.framework.loader.HotelStaticDataTask;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.helper.ItineraryHelper;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HotelsAroundAirportFragment extends Fragment {
    /**
     * Fully qualified class name, while TAG below holds only the simple name.
     */
    public static final String TAG2 = HotelsAroundAirportFragment.class.getCanonicalName();

    public static final String TAG = HotelsAroundAirportFragment.class.getSimpleName();

    private TextView tvHeaderText;

    private Button btnViewAll;

    private RecyclerView recyclerView;

    /**
     * Overwritten on every fetchHotels call from the last onward segment of the first active trip.
     */
    private String airportCode;

    /**
     * Also used as the header format argument and as the city name in the city search request.
     */
    private String destination;

    /**
     * Holds only the latest lookup, so fetchHotels and onDestroyView can stop it if it is still
     * running.
     */
    private HotelStaticDataTask staticDataTask;

    /**
     * May stay null; every use checks for null first, so taps do nothing until setCallbacks is
     * called.
     */
    private Callbacks callbacks;

    public static HotelsAroundAirportFragment newInstance() {
        return new HotelsAroundAirportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so layout params from the container are not applied to the
        // returned view.
        return inflater.inflate(com.jalrono.lib.hotels.R.layout.pnr_fragment_horizontal_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        // Registered here and unregistered in onDestroyView, so broadcasts reach the fragment only
        // while its view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED"));
        fetchHotels();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // A horizontal, non-reversed layout gives the side-scrolling card row, and with nested
        // scrolling off the row does not join an enclosing scroll container's scrolling.
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    private void initView(View v) {
        tvHeaderText = (TextView) v.findViewById(R.id.tv_header_text);
        btnViewAll = (Button) v.findViewById(R.id.btn_view_all);
    }

    @Override
    public void onDestroyView() {
        // Stops the pending lookup before the view goes away, then removes the receiver that
        // onViewCreated registered.
        if (staticDataTask != null && !staticDataTask.isCancelled()) {
            staticDataTask.cancel(true);
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Reruns fetchHotels on every trips-updated broadcast, which replaces any lookup still
     * running.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            new StringBuilder("onReceive: ").append(intent.getAction());

            fetchHotels();
        }
    };

    private void fetchHotels() {
        List<FlightItinerary> list = ItineraryHelper
                .getActiveTrips(getActivity(), FlightItinerary.class);
        // A null list leaves the section as it is. An empty list hides the parent container of
        // this fragment's view, and a non-empty one shows it.
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            ((ViewGroup) getView().getParent()).setVisibility(View.GONE);
            return;
        }
        ((ViewGroup) getView().getParent()).setVisibility(View.VISIBLE);
        final FlightItinerary trip = list.get(0);
        List<FlightSegment> onwardSegments = trip.getOnwardSegments();
        // With two onward segments, e.g. A to B then B to C, the last one is used, so hotels are
        // searched around airport C.
        final FlightSegment lastOnwardSegment = onwardSegments.get(onwardSegments.size() - 1);
        airportCode = lastOnwardSegment.getArriveAirportCode();
        destination = lastOnwardSegment.getDestination();
        // Stops a lookup started by an earlier call so that only the newest task goes on to update
        // the views.
        if (staticDataTask != null && !staticDataTask.isCancelled()) {
            staticDataTask.cancel(true);
        }
        staticDataTask = new HotelStaticDataTask(getActivity(), HotelSearchRequest
                .buildAroundAirportSearchRequest(airportCode,10)) {
            @Override
            protected void onPostExecute(HotelStaticResponse response) {
                super.onPostExecute(response);
                // The result can arrive after the fragment is detached or its view is destroyed.
                // Touching views or resources then is skipped.
                if (isDetached() || getView() == null) {
                    return;
                }
                // Hotels and landmarks must both be non-null and non-empty; otherwise the else
                // branch hides the parent container.
                if (response != null && response.getHotels() != null
                        && !response.getHotels().isEmpty() && response.getLandmarks() != null
                        && !response.getLandmarks().isEmpty()) {

                    final List<Hotel> hotels = response.getHotels();

                    // Check-in is the scheduled arrival of the last onward segment. For a return
                    // trip, check-out is the scheduled departure of the last return segment. For a
                    // one-way trip it is one calendar day after arrival, e.g. 22:00 on the 5th
                    // gives 22:00 on the 6th.
                    Date startDate = lastOnwardSegment.getScheduledArrival();
                    Date endDate;
                    if (trip.isReturn()) {
                        List<FlightSegment> returnSegments = trip.getReturnSegments();
                        endDate = returnSegments.get(returnSegments.size() - 1)
                                .getScheduledDeparture();
                    } else {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(startDate);
                        cal.add(Calendar.DATE, 1);
                        endDate = cal.getTime();
                    }
                    // Built once per result and captured by both the item click listener and the
                    // view-all button, so both hand the host the same city id, name and dates.
                    final HotelSearchRequest hotelSearchRequest = HotelSearchRequest
                            .buildCitySearchRequest(response.getCityXId(), destination, startDate,
                                    endDate);
                    // The hot_hotels_in string is used as a format pattern, with destination as
                    // its argument.
                    tvHeaderText.setText(String.format(getString(R.string.hot_hotels_in), destination));
                    recyclerView.setAdapter(
                            new Adapter(getActivity(), hotels, response));

                    // The parent is checked first because the view may have none.
                    if (getView().getParent() != null) {
                        ((ViewGroup) getView().getParent()).setVisibility(View.VISIBLE);
                    }

                    // The position indexes the same hotels list the adapter shows, so a tap maps
                    // straight to its hotel.
                    RecyclerItemClickSupport.addTo(recyclerView)
                            .setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
                                @Override
                                public void onItemClicked(RecyclerView recyclerView,
                                                          int position, View v) {
                                    Hotel hotel = hotels.get(position);
                                    if (hotel != null && callbacks != null) {
                                        callbacks.onItemClick(hotel, hotelSearchRequest);
                                    }
                                }
                            });
                    btnViewAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callbacks != null) {
                                callbacks.onViewAll(hotelSearchRequest);
                            }
                        }
                    });
                } else {
                    if (getView().getParent() != null) {
                        ((ViewGroup) getView().getParent()).setVisibility(View.GONE);
                    }
                }
            }
        };
        staticDataTask.execute();
    }

    /**
     * Can be called before or after a result arrives, because the listeners read the field only
     * when tapped.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Binds each hotel to a card, and every card measures its distance from the same first
     * landmark of the response.
     */
    private static class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private List<Hotel> hotels;

        private Context context;

        private HotelStaticResponse hotelStaticResponse;

        public Adapter(Context context, List<Hotel> hotels,
                       HotelStaticResponse hotelStaticResponse) {
            this.context = context;
            this.hotels = hotels;
            this.hotelStaticResponse = hotelStaticResponse;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby_hotel, parent, false);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
            //to show a hint that more cards can be seen
            if (hotels.size() > 1) {
                // The cast truncates the width, e.g. a screen width of 1080 px gives 1080 * 0.87 =
                // 939.6, so the card is 939 px wide.
                lp.width = (int) (AppUtils.getScreenSize(parent.getContext())[0] * 0.87f);
            } else {
                // A single card fills the screen width less 16 dp converted to pixels.
                lp.width = AppUtils.getScreenSize(parent.getContext())[0] - AppUtils
                        .dpToPx(parent.getContext(), 16);
            }
            v.setLayoutParams(lp);
            return new ViewHolder(context, v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Hotel hotel = hotels.get(position);
            // A missing or empty name clears the text, so a recycled card does not keep an earlier
            // hotel's name.
            if (StringUtils.isNotEmpty(hotel.getName())) {
                holder.tvHotelName.setText(hotel.getName());
            } else {
                holder.tvHotelName.setText(null);
            }

            // The same placeholder shows both while the thumbnail loads and when it fails.
            Picasso.with(context)
                    .load(ImageUtils.getEntityImageUrl(hotel.getMId(), ImageUtils.Transform.THUMB))
                    .placeholder(R.drawable.pnr_placeholder_hotel_portrait)
                    .error(R.drawable.pnr_placeholder_hotel_portrait).into(holder.ivHotelImage);

            // The score is divided by 20 and shown with one decimal, e.g. 86 gives 4.3. A missing
            // or non-positive score hides the badge but keeps its space.
            if (hotel.getTrustYouScore() != null && hotel.getTrustYouScore() > 0) {
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");
                holder.tvRating.setText(String.valueOf(
                        decimalFormat.format((double) hotel.getTrustYouScore() / (double) 20)));
                holder.tvRating.setBackgroundColor(Color.parseColor(hotel.getTrustYouColor()));
                holder.tvRating.setVisibility(View.VISIBLE);
            } else {
                holder.tvRating.setVisibility(View.INVISIBLE);
            }

            if (!hotelStaticResponse.getLandmarks().isEmpty()) {
                Landmark landmark = hotelStaticResponse.getLandmarks().get(0);
                // A coordinate of exactly 0.0 on the hotel or the landmark counts as missing and
                // clears the text. Otherwise the text is the formatted distance, the unit, "from"
                // and the landmark name.
                if (hotel.getLatitude() != 0.0 && hotel.getLongitude() != 0.0 && landmark
                        .getLatitude() != 0.0 && landmark.getLongitude() != 0.0) {
                    double radius = GeoUtils.getInstance(context)
                            .getDistance(landmark.getLatitude(), landmark.getLongitude(),
                                    hotel.getLatitude(), hotel.getLongitude());
                    holder.tvHotelLocation.setText(
                            GeoUtils.getInstance(context).formatDistance(radius) + " " + GeoUtils
                                    .getInstance(context).getDistanceUnit() + " from " + landmark
                                    .getName());
                } else {
                    holder.tvHotelLocation.setText(null);
                }
            } else {
                holder.tvHotelLocation.setVisibility(View.INVISIBLE);
            }
            // The level is twice the star rating, e.g. a rating of 4 gives level 8 for the image's
            // drawable.
            holder.ivStartRating.setImageLevel(hotel.getStarRating() * 2);
            // The price and currency are shown only for a positive minimum price. Otherwise the
            // price and currency views are removed from layout.
            if (hotel.getMinPrice() > 0) {
                holder.tvHotelPrice.setText(String.valueOf(hotel.getMinPrice()));
                holder.tvHotelPrice.setVisibility(View.VISIBLE);
                holder.tvHotelCurrency.setText(
                        CurrencyConverter.getInstance().getCurrentCurrencySymbol());
                holder.tvHotelCurrency.setVisibility(View.VISIBLE);
            } else {
                holder.tvHotelPrice.setVisibility(View.GONE);
                holder.tvHotelCurrency.setVisibility(View.GONE);
            }
            // Cashback is shown behind a fixed currency sign only when positive; otherwise it is
            // removed from the layout.
            if (hotel.getLtcCashback() > 0) {
                holder.tvCashback.setVisibility(View.VISIBLE);
                holder.tvCashback.setText("\u20b9" + hotel.getLtcCashback());
            } else {
                holder.tvCashback.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return hotels == null ? 0 : hotels.size();
        }

        /**
         * Looks up the card's views once, so every bind reuses them without searching the view
         * tree again.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {

            ImageView ivHotelImage;

            ImageView ivStartRating;

            TextView tvHotelName;

            TextView tvRating;

            TextView tvHotelLocation;

            TextView tvHotelCurrency;

            TextView tvHotelPrice;

            TextView tvCashback;

            public ViewHolder(Context context, View itemView) {
                super(itemView);

                ivHotelImage = (ImageView) itemView.findViewById(R.id.iv_hotel_image);
                ivStartRating = (ImageView) itemView.findViewById(R.id.iv_start_rating);
                tvHotelName = (TextView) itemView.findViewById(R.id.tv_hotel_name);
                tvRating = (TextView) itemView.findViewById(R.id.tv_rating);
                tvHotelLocation = (TextView) itemView.findViewById(R.id.tv_hotel_location);
                tvHotelCurrency = (TextView) itemView.findViewById(R.id.tv_hotel_currency);
                tvHotelPrice = (TextView) itemView.findViewById(R.id.tv_hotel_price);
                tvCashback = (TextView) itemView.findViewById(R.id.tv_cashback);

            }
        }
    }

    /**
     * Implemented by the host: onItemClick gets the tapped hotel plus the shared city search
     * request, and onViewAll gets only that request.
     */
    public interface Callbacks {
        void onItemClick(Hotel hotel, HotelSearchRequest hotelSearchRequest);

        void onViewAll(HotelSearchRequest hotelSearchRequest);
    }

}
