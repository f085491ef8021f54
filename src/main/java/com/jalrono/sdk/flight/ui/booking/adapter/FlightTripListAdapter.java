/*
 * Binds a mixed list of rows for a trips screen. Header rows show only a no-upcoming message,
 * expandable rows show a section header with an arrow, and trip rows show a flight card or, when
 * flagged, a share/back action menu. getView picks what to show by the RowItem subclass at each
 * position. Every kind reuses one inflated layout and one TripViewHolder, so each branch hides the
 * parts it does not use. Row state lives on the items themselves: ExpandableItem.expanded and
 * TripItem.animatePending act as one-shot triggers that getView clears after starting an
 * animation, so the animation runs on the next bind only. The static showFlightStatus fills the
 * status label for trips that are still active.
 */
package com.jalrono.sdk.flight.ui.booking.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.ImageUtils;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;
import com.jalrono.sdk.flight.base.entity.trip.FlightStatus;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.base.entity.trip.TravelItinerary;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.jalrono.sdk.flight.ui.booking.fragment.FlightPnrDetailFragment;
import com.jalrono.sdk.flight.ui.common.FlightStatusHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Each row is one RowItem, and getItem(position) returns the subclass that decides how the row is
 * drawn.
 */
public class FlightTripListAdapter extends ArrayAdapter<FlightTripListAdapter.RowItem> {

    private final int maxItems = 6;
    public final String tag = FlightTripListAdapter.class.getSimpleName();
    private List<RowItem> items = null;
    private Context context = null;
    /**
     * Arrow angle in degrees, kept at 0 or 180. It is held by the adapter, not by a row, so every
     * expandable row this adapter binds starts its animation from the same value.
     */
    private int rotationDegrees = 0;

    public FlightTripListAdapter(Context context, List<RowItem> items) {
        super(context, 0, items);
        // Keeps the same list handed to ArrayAdapter, so getItems returns the list the adapter
        // reads; changing it in place changes the rows once the adapter is notified.
        this.items = items;
        this.context = context;
    }

    public List<RowItem> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TripViewHolder holder = null;

        // A new row is inflated and its views looked up once, and the holder is stored as the view
        // tag so recycled rows skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(FlightResources.Layout.ifl_row_trip, null);
            // set into the holder
            holder = new TripViewHolder();
            holder.noUpcomingText = (TextView) view.findViewById(FlightResources.Id.tv_no_upcoming_view);
            holder.headerLayout = (View) view.findViewById(FlightResources.Id.cv_header_layout);
            holder.previousTripsLabel = (TextView) view.findViewById(FlightResources.Id.tv_previous_trips_labels);
            holder.headerArrow = (ImageView) view.findViewById(FlightResources.Id.iv_list_header_arrow);
            holder.mainCard = (CardView) view.findViewById(FlightResources.Id.cv_main_view);
            holder.menuView = (LinearLayout) view.findViewById(FlightResources.Id.ll_menu_view);
            holder.tripTitle = (TextView) view.findViewById(FlightResources.Id.tv_trip_title);
            holder.flightTypeIcon = (ImageView) view.findViewById(FlightResources.Id.iv_flight_type_icon);
            holder.progressSpinner = (View) view.findViewById(FlightResources.Id.progress_spinner);
            holder.statusFill = (TextView) view.findViewById(FlightResources.Id.status_fill);
            holder.tripDetails = (TextView) view.findViewById(FlightResources.Id.tv_trip_details);
            holder.tripDate = (TextView) view.findViewById(FlightResources.Id.tv_trip_date);
            holder.destinationImage = (ImageView) view.findViewById(FlightResources.Id.iv_trip_destination_img);
            holder.alarmIcon = (ImageView) view.findViewById(FlightResources.Id.iv_alarm);
            holder.bookingStatus = (TextView) view.findViewById(FlightResources.Id.tv_trip_booking_status);
            holder.shareButton = (ImageButton) view.findViewById(FlightResources.Id.ib_share_action);
            holder.backButton = (ImageButton) view.findViewById(FlightResources.Id.ib_back_action);
            holder.originCode = (TextView) view.findViewById(FlightResources.Id.tv_origin_airport_code);
            holder.destinationCode = (TextView) view.findViewById(FlightResources.Id.tv_dest_airport_code);
            holder.arrowIcon = (ImageView) view.findViewById(FlightResources.Id.iv_arrow);

            view.setTag(holder);
        } else {
            holder = (TripViewHolder) view.getTag();
        }

        // A header row hides the card, the menu and the section header, and drops any click
        // listener a recycled row may have left on the message.
        if ( getItem(position) instanceof HeaderItem ) {
            holder.noUpcomingText.setVisibility(View.VISIBLE);
            holder.noUpcomingText.setOnClickListener(null);
            holder.menuView.setVisibility( View.GONE );
            holder.headerLayout.setVisibility(View.GONE);
            holder.mainCard.setVisibility( View.GONE );
        } else if( getItem( position) instanceof ExpandableItem ) {
            ExpandableItem item = (ExpandableItem) getItem(position);
            holder.noUpcomingText.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.mainCard.setVisibility( View.GONE );
            holder.menuView.setVisibility( View.GONE );

            // Expanding rotates the arrow by half a turn from the shared angle. For example, 0
            // animates to 180 and stores 180; the next time 180 animates to 360 and stores 360 %
            // 360 = 0. Clearing the flag afterwards stops a later rebind from spinning it again.
            if( item.isExpanded() ) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder.headerArrow, "rotation", rotationDegrees, rotationDegrees + 180);
                animator.setDuration(500);
                animator.start();
                rotationDegrees += 180;
                rotationDegrees = rotationDegrees % 360;
                item.setExpanded( false );
            } else {
                // Resets any rotation left by an earlier animation on this recycled arrow, then
                // shows the direction by swapping the image instead.
                holder.headerArrow.setRotation( 0 );
                if( item.isArrowUp() ) {
                    holder.headerArrow.setImageResource( FlightResources.Drawable.ifl_ic_arrow_up );
                } else {
                    holder.headerArrow.setImageResource( FlightResources.Drawable.ifl_ic_arrow_down );
                }
            }
        } else if( getItem( position ) instanceof TripItem) {
            holder.noUpcomingText.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
            final TripItem item = (TripItem) getItem(position);
            final Itinerary itinerary = item.getItinerary();

            // Show the action menu or the trip card
            if( item.isShowActions() ) {
                // With animatePending set, the menu slides in while the card slides out. Later
                // binds skip the animation and just set the end state: the card INVISIBLE and the
                // menu VISIBLE.
                if( item.isAnimatePending() ) {
                    slideInFromRight(holder.menuView);
                    slideOutToLeft( holder.mainCard );
                    item.setAnimatePending( false );
                } else {
                    holder.mainCard.setVisibility( View.INVISIBLE );
                    holder.menuView.setVisibility( View.VISIBLE );
                }

                view.setClickable( false );
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing only acts on flight itineraries; other itinerary types make the
                        // button do nothing.
                        if( itinerary instanceof FlightItinerary) {
                            FlightPnrDetailFragment.shareItinerary(context, (FlightItinerary) itinerary);
                        }
                    }
                });

                // holder is reassigned above, so it is not effectively final and cannot be
                // captured by the anonymous listener; this final copy can.
                final TripViewHolder holderCopy = holder;
                holder.backButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item returns to showing the trip card and the views are animated back.
                        item.setShowActions( false );
                        // The views are animated in place without asking the list to redraw, and
                        // animatePending is not set, so a later bind simply shows the card in its
                        // static state.
                        slideInFromLeft( holderCopy.mainCard );
                        slideOutToRight(holderCopy.menuView);
                    }
                });
            } else {
                // Mirrors the action branch: with animatePending set, the card slides back in from
                // the left and the menu slides out to the right. Otherwise the menu is GONE and
                // the card is VISIBLE.
                if( item.isAnimatePending() ) {
                    slideInFromLeft( holder.mainCard );
                    slideOutToRight(holder.menuView);
                    item.setAnimatePending(false);
                } else {
                    holder.menuView.setVisibility( View.GONE );
                    holder.mainCard.setVisibility( View.VISIBLE );
                }

                // Any exception while binding is printed and swallowed. The row's text fields
                // are then cleared so it does not show another trip's values. An empty
                // onward segment list is one such case, since get(0) throws.
                try {
                    if( itinerary != null ) {
                        if (itinerary instanceof FlightItinerary) {
                            FlightItinerary flightItinerary = (FlightItinerary) itinerary;
                            // Resets the status and route views a recycled row may have changed
                            // before any text is filled in.
                            holder.progressSpinner.setVisibility(View.INVISIBLE);
                            holder.alarmIcon.setVisibility(View.GONE);
                            holder.arrowIcon.setVisibility(View.VISIBLE);
                            holder.originCode.setVisibility(View.VISIBLE);
                            holder.destinationCode.setVisibility(View.VISIBLE);
                            // An inactive trip is labeled COMPLETED, or CANCELLED if it was
                            // canceled. An active trip gets its live label from the current
                            // segment through showFlightStatus.
                            if (!itinerary.isActive( )) {
                                if ( !itinerary.isCanceled()) {
                                    holder.bookingStatus.setText("COMPLETED".toUpperCase());
                                    holder.bookingStatus.setTextColor(
                                        androidx.core.content.ContextCompat.getColor(context,
                                            FlightStatusHelper.getStatusColor(FlightStatus.S))
                                    );
                                } else {
                                    holder.bookingStatus.setText("CANCELLED");
                                    holder.bookingStatus.setTextColor(
                                        androidx.core.content.ContextCompat.getColor(getContext(),
                                            FlightResources.Color.ifl_cancel_color)
                                    );
                                }
                            } else {
                                showFlightStatus( context, holder.bookingStatus, flightItinerary.getCurrentTripSegment());
                            }
                            // The suffix applies only when showFlightStatus wrote DELAYED, so
                            // inactive trips never get it. A departure delay is preferred: the
                            // label becomes "DELAYED • " followed by that delay text in upper
                            // case. The arrival delay is used only when the departure is not
                            // delayed.
                            if( holder.bookingStatus.getText().toString().equalsIgnoreCase( "delayed")) {
                                if( flightItinerary.getCurrentTripSegment().isDepartureDelayed()) {
                                    holder.bookingStatus.append(" \u2022 " + flightItinerary.getCurrentTripSegment().getDepartDelay().toUpperCase());
                                } else if ( flightItinerary.getCurrentTripSegment().isArrivalDelayed()) {
                                    holder.bookingStatus.append(" \u2022 " + flightItinerary.getCurrentTripSegment().getArriveDelay().toUpperCase());
                                }
                            }
                            // Trips today or tomorrow show a relative day plus the current
                            // segment's departure time, such as "Tomorrow at " followed by that
                            // time. Other trips show the journey date in "d MMM" form, such as "5
                            // Mar".
                            if (DateUtils.isToday(flightItinerary.getJourneyDate())) {
                                holder.tripDate.setText("Today at " + flightItinerary.getCurrentTripSegment().getDepartTime());
                            } else if (DateUtils.isTomorrow(flightItinerary.getJourneyDate())) {
                                holder.tripDate.setText("Tomorrow at " + flightItinerary.getCurrentTripSegment().getDepartTime());
                            } else {
                                // set date
                                holder.tripDate.setText(((TravelItinerary) itinerary).getJourneyDateStr("d MMM"));
                            }

                            // set destination image and airport codes
                            List<FlightSegment> flightSegments = flightItinerary.getOnwardSegments();
                            // The route runs from the first onward segment's departure to the last
                            // one's arrival. A one-segment trip uses the same segment for both
                            // ends.
                            FlightSegment firstSegment = flightSegments.get(0);
                            FlightSegment lastSegment = flightSegments.get(flightSegments.size() - 1);
                            String url = ImageUtils.buildAirportImageUrl(lastSegment.getArriveAirportCode(), ImageUtils.Transform.THUMB);

                            // The placeholder shows until the destination thumbnail loads. Picasso
                            // ties the request to this ImageView, so a recycled row's earlier load
                            // is replaced.
                            Picasso.with(context).load(url).placeholder(FlightResources.Drawable.ifl_placeholder_trip_portrait).into(holder.destinationImage);

                            holder.originCode.setText(firstSegment.getDepartAirportCode());
                            holder.destinationCode.setText(lastSegment.getArriveAirportCode());
                            // Without a destination name, the title falls back to the booking's
                            // PNR.
                            if (lastSegment.getDestination() != null) {
                                holder.tripTitle.setText("Trip to " + lastSegment.getDestination());
                            } else {
                                holder.tripTitle.setText(flightItinerary.getPnr());
                            }

                            // set airline name and booking status
                            if (StringUtils.isNotNullOrEmpty(firstSegment.getAirlineCode()) && StringUtils.isNotNullOrEmpty(firstSegment.getFlightNumber())) {
                                holder.tripDetails.setText(firstSegment.getAirlineCode() + " " + firstSegment.getFlightNumber());
                            } else if (StringUtils.isNotNullOrEmpty(firstSegment.getAirlineCode())) {
                                holder.tripDetails.setText(firstSegment.getAirlineName() + " " + firstSegment.getAirlineCode());
                            } else {
                                holder.tripDetails.setText(firstSegment.getAirlineName());
                            }
                            holder.statusFill.setVisibility(View.GONE);
                            holder.bookingStatus.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    holder.tripTitle.setText("");
                    holder.originCode.setText("");
                    holder.destinationCode.setText("");
                    holder.tripDate.setText("");
                    holder.tripDetails.setText("");
                    holder.bookingStatus.setText("");
                }
            }
        }
        return view;
    }

    // Private view holder so we can reuse views
    static final class TripViewHolder {
        TextView noUpcomingText;
        View headerLayout;
        TextView previousTripsLabel;
        ImageView headerArrow;
        CardView mainCard;
        LinearLayout menuView;
        TextView tripTitle;
        ImageView flightTypeIcon;
        View progressSpinner;
        TextView statusFill;
        TextView tripDetails;
        TextView tripDate;
        ImageView destinationImage;
        ImageView alarmIcon;
        TextView bookingStatus;
        ImageButton shareButton;
        ImageButton backButton;
        TextView originCode;
        TextView destinationCode;
        ImageView arrowIcon;
    }

    // Mark - Animation methods

    private void slideInFromRight(final View layout) {
        // Uses a fixed 200 ms in place of the animation resource's own duration. The view is made
        // VISIBLE only in onAnimationEnd, so whatever visibility it had before holds until the
        // slide finishes.
        Animation swipe = AnimationUtils.loadAnimation(context, FlightResources.Anim.ifl_slide_in_right);
        swipe.setDuration(200);
        swipe.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layout.startAnimation(swipe);
    }

    private void slideOutToRight(final View layout) {
        // On end the view becomes INVISIBLE rather than GONE, so it keeps its place in the layout.
        Animation swipe = AnimationUtils.loadAnimation(context, FlightResources.Anim.ifl_slide_out_right);
        swipe.setDuration(200);
        swipe.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layout.startAnimation(swipe);
    }

    private void slideInFromLeft(final View view) {
        // Same pattern as slideInFromRight, with the left-side resource and VISIBLE set when the
        // slide ends.
        Animation swipe = AnimationUtils.loadAnimation(context, FlightResources.Anim.ifl_slide_in_left);
        swipe.setDuration(200);
        swipe.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(swipe);
    }

    private void slideOutToLeft(final View view) {
        // Same pattern as slideOutToRight, with the left-side resource; the view is INVISIBLE once
        // the slide ends.
        Animation exit = AnimationUtils.loadAnimation(context, FlightResources.Anim.ifl_slide_out_left);
        exit.setDuration(200);
        exit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(exit);
    }

    // Mark - Static methods and utilities
    public static final class HeaderItem extends RowItem {

    }

    /**
     * Empty base type. getView tells rows apart only by instanceof on its subclasses, so a new row
     * kind needs its own branch there; otherwise its views are left as the recycled row had them.
     */
    public static abstract class RowItem {

    }

    /**
     * Writes one status label and its color into the given TextView for a segment. Tracked
     * segments with delay info get DELAYED or the segment's own status message. Tracked segments
     * without delay info get STATUS N/A. Everything else falls back to SCHEDULED.
     */
    public static void showFlightStatus( Context context, TextView holder, FlightSegment flightSegment ) {
        // isDelayInfoAvailable returns a nullable Boolean, so it is null-checked before unboxing.
        // When it is null, or tracking is not required, the outer else shows SCHEDULED.
        if( flightSegment.isDelayInfoAvailable() != null && flightSegment.isTrackingRequired()) {
            // Tracking is already known to be required here, so this branch is taken exactly when
            // delay info is false.
            if (!flightSegment.isDelayInfoAvailable() && flightSegment.isTrackingRequired()) {
                holder.setVisibility(View.VISIBLE);
                holder.setText("STATUS N/A");
                holder.setTextColor( androidx.core.content.ContextCompat.getColor(context,
                        FlightStatusHelper.getStatusColor(FlightStatus.U)));
            } else if (flightSegment.isDepartureDelayed() || flightSegment.isArrivalDelayed()) {
                holder.setVisibility(View.VISIBLE);
                holder.setText("DELAYED");
                holder.setTextColor( androidx.core.content.ContextCompat.getColor(context,
                        FlightStatusHelper.getStatusColor(FlightStatus.DN)));
            } else {
                // Without a status object the label falls back to SCHEDULED; with one, the
                // status's own message is shown in upper case.
                if (flightSegment.getFlightStatus() != null) {
                    holder.setVisibility(View.VISIBLE);
                    holder.setText(flightSegment.getFlightStatus().getStatusMessage().toUpperCase());
                    holder.setTextColor( androidx.core.content.ContextCompat.getColor(context,
                            FlightStatusHelper.getStatusColor(flightSegment.getFlightStatus())));
                } else {
                    holder.setText("SCHEDULED");
                    holder.setTextColor( androidx.core.content.ContextCompat.getColor(context,
                            FlightStatusHelper.getStatusColor(FlightStatus.S)));
                }
            }
        } else {
            holder.setText("SCHEDULED");
            holder.setTextColor( androidx.core.content.ContextCompat.getColor(context,
                    FlightStatusHelper.getStatusColor(FlightStatus.S)));
        }
    }

    /**
     * The row for a collapsible section header. expanded is a one-shot request to animate the
     * arrow, and getView clears it. arrowUp picks the static arrow image shown when no animation
     * is pending.
     */
    public static final class ExpandableItem extends RowItem {
        private boolean expanded;
        private boolean arrowUp;
        private String title;

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public boolean isArrowUp() {
            return arrowUp;
        }

        public void setArrowUp( boolean arrowUp) {
            this.arrowUp = arrowUp;
        }

        public void setTitle( String title ) {
            this.title = title;
        }
    }

    /**
     * The row for one itinerary. showActions chooses between the trip card and the action menu.
     * animatePending asks the next bind to slide between them instead of switching at once;
     * getView then clears it.
     */
    public static final class TripItem extends RowItem {
        private boolean showActions = false;
        private boolean animatePending = false;

        public boolean isAnimatePending() {
            return animatePending;
        }

        public void setAnimatePending( boolean animatePending ) {
            this.animatePending = animatePending;
        }

        public boolean isShowActions() {
            return showActions;
        }

        public void setShowActions(boolean showActions) {
            this.showActions = showActions;
        }

        private Itinerary itinerary;

        public Itinerary getItinerary() {
            return itinerary;
        }

        public void setItinerary( Itinerary itinerary ) {
            this.itinerary = itinerary;
        }
    }
}
