/*
 * Renders a list of cab bookings as RecyclerView rows and routes taps on each row to a single
 * optional BookingActionListener. onCreateViewHolder inflates one row layout and BookingViewHolder
 * looks up its child views once. onBindViewHolder then hides every optional view and reveals only
 * what the booking's fields call for: pickup and drop places, the provider logo, the status, and
 * either an action bar (active bookings) or a ride-summary link (inactive ones). The listener is
 * read when a tap happens, not when the row is bound, so setListener can be called before or after
 * the list is shown.
 */
package com.jalrono.cabslib.booking.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.cabslib.CabsLibResources;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

public final class BookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Kept by reference, not copied; may be null, in which case getItemCount reports zero rows and
     * onBindViewHolder is never asked for a position.
     */
    private List<Booking> bookings;
    private boolean showActions;
    /**
     * Null until setListener is called; every click handler below checks it at tap time, so taps
     * before then do nothing.
     */
    private BookingActionListener listener;

    public BookingAdapter(Context context, List<Booking> bookings, boolean showActions) {
        this.context = context;
        this.bookings = bookings;
        this.showActions = showActions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still lets the row's layout params be resolved against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(CabsLibResources.Layouts.booking_row, parent, false);
        return new BookingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Final so the anonymous click handlers below can capture this exact booking for their
        // callbacks.
        final Booking booking = bookings.get(position);

        if (viewHolder instanceof BookingViewHolder) {
            final BookingViewHolder bookingVieWholder = (BookingViewHolder) viewHolder;

            bookingVieWholder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBookingClick(booking);
                    }
                }
            });

            // Holders are reused across positions, so every optional view is first returned to
            // hidden; without this a row would keep the drop place, buttons or summary link of
            // whatever booking it showed before. The two icons use INVISIBLE rather than GONE, so
            // they keep their space in the layout.
            bookingVieWholder.actionsContainer.setVisibility(View.GONE);
            bookingVieWholder.statusContainer.setVisibility(View.GONE);
            bookingVieWholder.cancelButton.setVisibility(View.GONE);
            bookingVieWholder.intercityIcon.setVisibility(View.INVISIBLE);
            bookingVieWholder.providerIcon.setVisibility(View.INVISIBLE);
            bookingVieWholder.dropDateTimeIcon.setVisibility(View.GONE);
            bookingVieWholder.dropDateTime.setVisibility(View.GONE);
            bookingVieWholder.dropIcon.setVisibility(View.GONE);
            bookingVieWholder.dropLocation.setVisibility(View.GONE);
            bookingVieWholder.viaLocationsContainer.setVisibility(View.GONE);
            bookingVieWholder.rideSummary.setVisibility(View.GONE);

            // Chooses between the two sections at the end: the action bar for active bookings, or
            // the status and summary handling otherwise.
            boolean isActionable = booking.isActive();

            // The status row appears only when the status has a display name; the inactive branch
            // further down may hide it again.
            if (StringUtils.isNotEmpty(booking.getBookingStatus().getDisplayName())) {
                bookingVieWholder.statusContainer.setVisibility(View.VISIBLE);
                bookingVieWholder.statusValue.setText(booking.getBookingStatus().getDisplayName());
            }

            // The pickup time is taken as milliseconds since the epoch, which is what the
            // Date(long) constructor expects.
            Date pickUpDate = new Date(booking.getPickUpTime());
            bookingVieWholder.dateTime.setText(DateUtils.formatDate(pickUpDate, "d MMM'' yyyy 'at' hh:mm a"));
            bookingVieWholder.pickUpDateTimeIcon.setImageResource(CabsLibResources.IconResources.ic_light_green_circle_small);

            // A named place is preferred over the raw street address for the pickup line.
            if (StringUtils.isNotEmpty(booking.getPickUpDisplayName())) {
                bookingVieWholder.pickUpLocation.setText(booking.getPickUpDisplayName());
            } else {
                bookingVieWholder.pickUpLocation.setText(booking.getPickUpAddress());
            }

            // The drop line uses the same preference as pickup: display name first, then address.
            // pickUpIcon and locationIcon are not in the reset block above, but each of the three
            // branches sets both, so no stale state survives a rebind.
            if (StringUtils.isNotEmpty(booking.getDropDisplayName())) {
                bookingVieWholder.dropLocation.setVisibility(View.VISIBLE);
                bookingVieWholder.dropIcon.setVisibility(View.VISIBLE);
                bookingVieWholder.pickUpIcon.setVisibility(View.VISIBLE);
                bookingVieWholder.locationIcon.setVisibility(View.GONE);
                bookingVieWholder.dropLocation.setText(booking.getDropDisplayName());
            } else if (StringUtils.isNotEmpty(booking.getDropAddress())) {
                bookingVieWholder.dropLocation.setVisibility(View.VISIBLE);
                bookingVieWholder.dropIcon.setVisibility(View.VISIBLE);
                bookingVieWholder.pickUpIcon.setVisibility(View.VISIBLE);
                bookingVieWholder.locationIcon.setVisibility(View.GONE);
                bookingVieWholder.dropLocation.setText(booking.getDropAddress());
            } else {
                // With no drop place at all, the paired pickup and drop icons give way to a single
                // location marker beside the pickup line.
                bookingVieWholder.pickUpIcon.setVisibility(View.GONE);
                bookingVieWholder.locationIcon.setVisibility(View.VISIBLE);
            }

            if (booking.isIntercity()) {
                bookingVieWholder.intercityIcon.setVisibility(View.VISIBLE);
            }

            // The intercity icon stands in for the provider logo when the logo fails to load
            Picasso.with(bookingVieWholder.providerIcon.getContext())
                    .load(NetworkUtils.getBaseUrl() + "/img/touch/providers/cab_provider_" + booking.getProviderId() + ".png")
                    .into(bookingVieWholder.providerIcon, new Callback() {

                        @Override
                        public void onSuccess() {
                            // The loaded logo takes the slot and hides the intercity badge, even
                            // for an intercity booking.
                            bookingVieWholder.providerIcon.setVisibility(View.VISIBLE);
                            bookingVieWholder.intercityIcon.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            bookingVieWholder.intercityIcon.setVisibility(View.VISIBLE);
                            bookingVieWholder.providerIcon.setVisibility(View.INVISIBLE);
                        }
                    });

            // Active bookings get an action bar holding an optional cancel button and one
            // next-action button whose label and callback are chosen below.
            if (isActionable) {
                bookingVieWholder.actionsContainer.setVisibility(View.VISIBLE);
                bookingVieWholder.nextAction.setVisibility(View.VISIBLE);

                // Once the ride has started or is in progress, cancel is not offered; in every
                // other active status it is.
                if (booking.getBookingStatus().equals(Booking.BookingStatus.RIDE_STARTED) || booking.getBookingStatus().equals(Booking.BookingStatus.IN_PROGRESS)) {
                    bookingVieWholder.cancelButton.setVisibility(View.GONE);
                } else {
                    bookingVieWholder.cancelButton.setVisibility(View.VISIBLE);
                    bookingVieWholder.cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCancelClick(booking, position);
                            }
                        }
                    });
                }

                // Next-action priority: live tracking when it is enabled and a tracking URL
                // exists, then calling when enabled and some phone number exists, and otherwise a
                // status-based action.
                if (booking.isTrackingEnabled() && StringUtils.isNotEmpty(booking.getTrackingUrl())) {
                    bookingVieWholder.nextAction.setText(CabsLibResources.Strings.track_ride);
                    bookingVieWholder.nextAction.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onTrackClick(booking, position);
                            }
                        }
                    });
                } else if (booking.isCallEnabled() && (StringUtils.isNotEmpty(booking.getVendorPhone()) || StringUtils.isNotEmpty(booking.getDriverPhone()))) {
                    // The driver's number wins over the vendor's. For example, with both numbers
                    // present the label reads call-driver. Only the label differs between these
                    // two branches; both report onCallClick with the booking.
                    if (StringUtils.isNotEmpty(booking.getDriverPhone())) {
                        bookingVieWholder.nextAction.setText(CabsLibResources.Strings.call_driver);
                        bookingVieWholder.nextAction.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onCallClick(booking);
                                }
                            }
                        });
                    } else {
                        bookingVieWholder.nextAction.setText(CabsLibResources.Strings.call_vendor);
                        bookingVieWholder.nextAction.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onCallClick(booking);
                                }
                            }
                        });
                    }
                } else {
                    // Fallback label: APPROVED shows confirm-and-pay, PAYMENT_PENDING shows
                    // pay-now, and any other active status shows request-status. All three share
                    // the handler set just after.
                    if (booking.getBookingStatus().equals(Booking.BookingStatus.APPROVED)) {
                        bookingVieWholder.nextAction.setText(CabsLibResources.Strings.confirm_and_pay);
                    } else if (booking.getBookingStatus().equals(Booking.BookingStatus.PAYMENT_PENDING)) {
                        bookingVieWholder.nextAction.setText(CabsLibResources.Strings.pay_now);
                    } else {
                        bookingVieWholder.nextAction.setText(CabsLibResources.Strings.request_status);
                    }

                    // Unlike the cancel and track callbacks, this one passes the bound position,
                    // so the listener receives the row index as well as the booking.
                    bookingVieWholder.nextAction.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onActionClick(booking, position);
                            }
                        }
                    });
                }

            } else {

                // For inactive bookings flagged to hide their status, the status row is removed
                // again, and a summary link is offered whenever tracking data exists.
                if (!booking.isStatusVisible()) {
                    bookingVieWholder.statusContainer.setVisibility(View.GONE);

                    if (booking.isTrackingEnabled() && StringUtils.isNotEmpty(booking.getTrackingUrl())) {
                        bookingVieWholder.rideSummary.setVisibility(View.VISIBLE);
                    }
                } else if (booking.getBookingStatus() == Booking.BookingStatus.RIDE_COMPLETE && booking.isTrackingEnabled() && StringUtils.isNotEmpty(booking.getTrackingUrl()) &&
                        !booking.isSummaryHidden()) {

                    // For visible statuses the summary link needs all of these: a completed ride,
                    // tracking enabled with a URL, and the summary not hidden.
                    bookingVieWholder.rideSummary.setVisibility(View.VISIBLE);
                }

                // The handler is attached even when the summary view stayed GONE; a view that is
                // GONE receives no taps, so the handler only matters when the link is shown.
                bookingVieWholder.rideSummary.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSummaryClick(booking, position);
                        }
                    }
                });
            }

            // Stores the provider id on the logo view after the asynchronous load has been
            // started.
            bookingVieWholder.providerIcon.setTag(booking.getProviderId());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return bookings == null ? 0 : bookings.size();
    }

    /**
     * Replaces any earlier listener; rows already on screen pick up the new one on their next tap,
     * because the handlers read the field when clicked.
     */
    public void setListener(BookingActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks that take bookingIndex receive the adapter position captured when the row was
     * bound.
     */
    public interface BookingActionListener {

        void onCancelClick(Booking booking, int bookingIndex);

        void onActionClick(Booking booking, int bookingIndex);

        void onSummaryClick(Booking booking, int bookingIndex);

        void onTrackClick(Booking booking, int bookingIndex);

        void onBookingClick(Booking booking);

        void onCallClick(Booking booking);
    }

    /**
     * Caches the row's child views so each bind avoids repeated findViewById lookups.
     */
    public static final class BookingViewHolder extends RecyclerView.ViewHolder {

        public TextView cancelButton;
        public TextView nextAction;

        public TextView dateTime;
        public ImageView providerIcon;
        public TextView pickUpLocation;
        public TextView dropLocation;

        private LinearLayout actionsContainer;

        private LinearLayout statusContainer;
        private TextView statusLabel;
        private TextView statusValue;

        private TextView rideSummary;
        private ImageView pickUpIcon;
        private ImageView locationIcon;
        private ImageView dropIcon;

        private LinearLayout intercityIcon;
        private LinearLayout viaLocationsContainer;
        private TextView dropDateTime;
        private ImageView pickUpDateTimeIcon;
        private TextView intercityProductType;
        private ImageView dropDateTimeIcon;

        /**
         * The text views get the shared default typeface once here, not on every bind, because a
         * holder keeps its views for its whole life.
         */
        public BookingViewHolder(View itemView) {
            super(itemView);

            this.providerIcon = (ImageView) itemView.findViewById(CabsLibResources.Ids.iv_provider_icon);

            this.dateTime = (TextView) itemView.findViewById(CabsLibResources.Ids.tv_booking_date_time);
            this.dateTime.setTypeface(FontUtils.getDefaultTypeface());
            this.pickUpLocation = (TextView) itemView.findViewById(CabsLibResources.Ids.tv_pick_up_location);
            this.pickUpLocation.setTypeface(FontUtils.getDefaultTypeface());

            this.dropLocation = (TextView) itemView.findViewById(CabsLibResources.Ids.tv_drop_location);
            this.dropLocation.setTypeface(FontUtils.getDefaultTypeface());

            this.nextAction = (TextView) itemView.findViewById(CabsLibResources.Ids.tv_next_action);
            this.nextAction.setTypeface(FontUtils.getDefaultTypeface());

            this.cancelButton = (TextView) itemView.findViewById(CabsLibResources.Ids.tv_cancel_booking);
            this.cancelButton.setTypeface(FontUtils.getDefaultTypeface());
            this.actionsContainer = (LinearLayout) itemView.findViewById(CabsLibResources.Ids.ll_actions_container);

            this.pickUpIcon = (ImageView) itemView.findViewById(CabsLibResources.Ids.iv_pick_up);
            this.locationIcon = (ImageView) itemView.findViewById(CabsLibResources.Ids.iv_location_icon);
            this.dropIcon = (ImageView) itemView.findViewById(CabsLibResources.Ids.iv_drop);
            this.intercityIcon = (LinearLayout) itemView.findViewById(CabsLibResources.Ids.ll_intercity_icon);

            this.viaLocationsContainer = (LinearLayout) itemView.findViewById(CabsLibResources.Ids.ll_via_locations_container);
            this.dropDateTime = (TextView) itemView.findViewById(CabsLibResources.Ids.tv_drop_date_time);
            this.pickUpDateTimeIcon = (ImageView) itemView.findViewById(CabsLibResources.Ids.iv_pick_up_date_time);
            this.intercityProductType = (TextView) itemView.findViewById(CabsLibResources.Ids.tv_intercity_product_type);
            this.dropDateTimeIcon = (ImageView) itemView.findViewById(CabsLibResources.Ids.iv_drop_date_time);
            this.statusContainer = (LinearLayout) itemView.findViewById(CabsLibResources.Ids.ll_status_container);
            this.statusLabel = (TextView) itemView.findViewById(CabsLibResources.Ids.tv_status);
            this.statusLabel.setTypeface(FontUtils.getDefaultTypeface());
            this.statusValue = (TextView) itemView.findViewById(CabsLibResources.Ids.tv_status_value);
            this.statusValue.setTypeface(FontUtils.getDefaultTypeface());
            this.rideSummary = (TextView) itemView.findViewById(CabsLibResources.Ids.tv_ride_summary);
            this.rideSummary.setTypeface(FontUtils.getDefaultTypeface());
        }
    }
}
