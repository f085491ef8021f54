/*
 * Shows a flat list of rows of three kinds through one shared layout, row_bus_booking, which holds
 * a "no upcoming" text, a group header card and a booking card; getView shows one of these per
 * row, chosen by the row's subclass, and hides the other two. Row objects carry their own display
 * state: a TripGroup's expanded and highlighted flags decide how its arrow is drawn, and getView
 * clears expanded after starting the animation so it plays once per request. Itinerary rows bind
 * route, travel date, operator, destination thumbnail and status from a BusItinerary. Every row
 * kind uses the same ViewHolder, stored as the view's tag, so a recycled view can switch between
 * kinds.
 */
package com.jalrono.lib.bus.booking.list;

import android.animation.ObjectAnimator;
import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.bus.R;
import com.jalrono.lib.bus.booking.entity.BusBookingStatusEnum;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.FontUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BusBookingListAdapter extends ArrayAdapter<BusBookingListAdapter.ListRow> {
    private List<ListRow> items;
    private Context context;
    public final String tag = BusBookingListAdapter.class.getSimpleName();
    /**
     * The arrow rotation of the group being expanded, read from that row's own arrow view. It is
     * always 0 or 180 degrees, so each expand flips the arrow from its last position.
     */
    private int rotationAngle = 0;

    public BusBookingListAdapter(Context context, List<ListRow> items) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
    }

    /**
     * Marker base for row kinds; getView tells them apart with instanceof, and any row that is
     * neither a HeaderItem nor a TripGroup is cast to ItineraryItem, so a new subclass would throw
     * ClassCastException there.
     */
    public static abstract class ListRow {

    }

    /**
     * Collapsible group header row: expanded is a one-shot request to animate the arrow on the
     * next bind, and highlighted picks the up arrow when no animation is pending.
     */
    public static final class TripGroup extends ListRow {
        private String title;
        private boolean expanded;
        private boolean highlighted;

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static final class ItineraryItem extends ListRow {
        public BusItinerary getItinerary() {
            return itinerary;
        }

        public void setItinerary(BusItinerary itinerary) {
            this.itinerary = itinerary;
        }

        private BusItinerary itinerary;

        /**
         * Holds views for all three row kinds, because every row inflates the same layout; it is
         * nested here but used for header and group rows too.
         */
        static final class ViewHolder {
            TextView noUpcomingView;
            CardView headerCard;
            TextView previousTripsLabel;
            ImageView headerArrow;
            CardView mainCard;
            ImageView cityImage;
            TextView fromToText;
            ImageView busImage;
            TextView travelDateText;
            TextView operatorNameText;
            TextView statusText;
        }
    }

    /**
     * Row without data; it only makes the "no upcoming" text visible.
     */
    public static final class HeaderItem extends ListRow {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItineraryItem.ViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_bus_booking, null);
            viewHolder = new ItineraryItem.ViewHolder();
            viewHolder.noUpcomingView = (TextView)convertView.findViewById(R.id.tv_no_upcoming_view);
            viewHolder.headerCard = (CardView)convertView.findViewById(R.id.cv_header_layout);
            viewHolder.previousTripsLabel = (TextView) convertView.findViewById(R.id.tv_previous_trips_labels);
            viewHolder.headerArrow = (ImageView) convertView.findViewById(R.id.iv_list_header_arrow);
            viewHolder.mainCard = (CardView) convertView.findViewById(R.id.cv_main_view);
            viewHolder.cityImage = (ImageView) convertView.findViewById(R.id.iv_city);
            viewHolder.fromToText = (TextView) convertView.findViewById(R.id.tv_from_to);
            viewHolder.busImage = (ImageView) convertView.findViewById(R.id.iv_bus_image);
            viewHolder.travelDateText = (TextView) convertView.findViewById(R.id.tv_travel_date);
            viewHolder.operatorNameText = (TextView) convertView.findViewById(R.id.tv_bus_operator_name);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_booking_status);
            // Keeping the holder as the tag lets recycled views skip the findViewById lookups
            // above.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItineraryItem.ViewHolder) convertView.getTag();
        }
        // Each branch sets the visibility of all three sections because a recycled view may last
        // have shown a different row kind.
        if (getItem(position) instanceof BusBookingListAdapter.HeaderItem) {
            viewHolder.noUpcomingView.setVisibility(View.VISIBLE);
            viewHolder.noUpcomingView.setTypeface(FontUtils.getTypeface());
            // Drops any click listener the reused text view may still carry.
            viewHolder.noUpcomingView.setOnClickListener(null);
            viewHolder.headerCard.setVisibility(View.GONE);
            viewHolder.mainCard.setVisibility(View.GONE);
        } else if (getItem(position) instanceof BusBookingListAdapter.TripGroup) {
            BusBookingListAdapter.TripGroup tripGroup = (BusBookingListAdapter.TripGroup)getItem(position);
            viewHolder.noUpcomingView.setVisibility(View.GONE);
            viewHolder.headerCard.setVisibility(View.VISIBLE);
            viewHolder.mainCard.setVisibility(View.GONE);
            viewHolder.previousTripsLabel.setTypeface(FontUtils.getTypeface());
            if (tripGroup.isExpanded()) {
                // The angle is read from the arrow view itself rather than kept per row; e.g. a
                // rotation of 180.0 gives 180, the animation runs 180 to 360, and rotationAngle
                // ends at 0, while a later read of 360 also maps back to 0.
                rotationAngle = Math.round(viewHolder.headerArrow.getRotation()) % 360;
                ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(viewHolder.headerArrow, "rotation", rotationAngle, rotationAngle+180);
                arrowAnimator.setDuration(500);
                arrowAnimator.start();
                rotationAngle += 180;
                rotationAngle %=360;
                // Clearing the flag means the next bind of this row, such as after scrolling,
                // takes the highlighted or plain branch and resets the arrow to a static drawable
                // at rotation 0.
                tripGroup.setExpanded(false);
            } else if (tripGroup.isHighlighted()) {
                // Rotation is reset to 0 so an arrow left at 180 by an earlier animation on this
                // recycled view does not show the up drawable inverted.
                viewHolder.headerArrow.setRotation(0);
                viewHolder.headerArrow.setImageResource(R.drawable.ic_arrow_up);
            } else {
                viewHolder.headerArrow.setRotation(0);
                viewHolder.headerArrow.setImageResource(R.drawable.ic_arrow_down);
            }
        } else {
            viewHolder.noUpcomingView.setVisibility(View.GONE);
            viewHolder.headerCard.setVisibility(View.GONE);
            viewHolder.mainCard.setVisibility(View.VISIBLE);
            // Every row not matched above is treated as an itinerary here.
            BusItinerary itinerary = ((ItineraryItem)getItem(position)).getItinerary();
            // Picasso loads the destination thumbnail asynchronously into the reused ImageView,
            // replacing any earlier request for that view.
            Picasso.with(context).load(BusUrls.thumbnailUrl(itinerary.getDestinationCityMongoId())).into(viewHolder.cityImage);
            viewHolder.fromToText.setText(String.format(context.getString(R.string.from_to_cities), itinerary.getOriginCity(), itinerary.getDestinationCity()));
            // The pattern gives an abbreviated weekday, a two-digit day and the full month name.
            viewHolder.travelDateText.setText(DateUtils.formatDate(itinerary.getDepartureTime(), "EEE, dd MMMM"));
            viewHolder.operatorNameText.setText(itinerary.getBusOperator());
            // Upcoming takes priority over booking status, so only past bookings are shown as
            // cancelled or completed.
            if (itinerary.isUpcoming()) {
                viewHolder.busImage.setVisibility(View.VISIBLE);
                viewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.bus_itinerary_list_green));
                viewHolder.statusText.setText(R.string.upcoming);
            } else {
                viewHolder.busImage.setVisibility(View.GONE);
                viewHolder.statusText.setVisibility(View.VISIBLE);
                // Any past booking whose status is not CANCELLED is labelled completed in green.
                if (itinerary.getBusBookingStatus().equals(BusBookingStatusEnum.CANCELLED)) {
                    viewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.bus_itinerary_list_red));
                    viewHolder.statusText.setText(R.string.cancelled);
                } else {
                    viewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.bus_itinerary_list_green));
                    viewHolder.statusText.setText(R.string.completed);
                }
            }
        }
        return convertView;
    }

}
