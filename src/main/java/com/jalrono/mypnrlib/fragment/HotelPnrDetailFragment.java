/*
 * Shows one stored hotel booking and lets the user share it or cancel it. newInstance puts the
 * itinerary in the arguments. onViewCreated reads it back, builds the toolbar menu and finds the
 * views, then fills in the cover, dates, stay length, address, guests, rooms, payment and call
 * button. Cancelling runs from a confirm dialog to a restarted loader. The loader's background
 * task posts the request, syncs trips and re-reads the itinerary from the database, and
 * onLoadFinished redraws the status. updateStatus needs both the toolbar menu and itineraryStatus,
 * so setupToolBar and findAllViewsById must run before it.
 */
package com.jalrono.mypnrlib.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.LineSeparator;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.common.PnrEventsTracker;
import com.jalrono.mypnrlib.common.UrlBuilder;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.helper.TripSyncHelper;
import com.jalrono.mypnrlib.model.hotel.Booking;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ChoiceFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelPnrDetailFragment extends Fragment {

    /**
     * Bundle key used both for the fragment arguments and for the loader args, so the loader finds
     * the itinerary under the same name.
     */
    private static final String KEY_TRIP = "KEY_TRIP";

    /**
     * Implemented by the host to place the call; the call button passes the hotel's contact
     * number.
     */
    public interface Callbacks {
        void onCallClick(String contactNumber);

    }

    public static final String TAG = HotelPnrDetailFragment.class.getSimpleName();
    public static final String TAG2 = HotelPnrDetailFragment.class.getCanonicalName();

    /**
     * Menu item ids, also used as each item's order, so Share (103) sorts before Cancel (104);
     * updateStatus looks up ID_MENU_CANCEL to show or hide Cancel.
     */
    private static final int ID_MENU_SHARE = 103;
    private static final int ID_MENU_CANCEL = 104;

    /**
     * Cancellation always goes through restartLoader with this id, so any earlier cancel loader
     * under it is replaced.
     */
    private static final int ID_LOADER_CANCEL_BOOKING = 1;

    /**
     * Null until setCallbacks is called; until then, tapping the call button does nothing.
     */
    private Callbacks callbacks;

    private ImageView ivCover;
    private TextView hotelCoverTitle;
    private TextView hotelCoverCity;
    private TextView itineraryStatus;
    private Toolbar toolbar;
    /**
     * Created in onCreateLoader and dismissed in onLoadFinished if still showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Factory the rest of the fragment relies on: onViewCreated and the share and cancel actions
     * all read the itinerary from these arguments.
     */
    public static HotelPnrDetailFragment newInstance(HotelItinerary hotelItinerary) {
        HotelPnrDetailFragment instance = new HotelPnrDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_TRIP, hotelItinerary);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_pnr_hotel_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes newInstance was used; without KEY_TRIP the itinerary is null and the calls below
        // throw.
        final HotelItinerary hotelItinerary = (HotelItinerary) getArguments().getSerializable(KEY_TRIP);

        // Order matters: the toolbar menu must exist before updateStatus looks up the Cancel item,
        // and the cached views must be found before the cover and status are set.
        setupToolBar(view, hotelItinerary);
        findAllViewsById(view);

        // Cover URL is built from the hotel id at medium size; the landscape placeholder shows
        // while Picasso loads it.
        String imageUrl = ImageUtils.getEntityImageUrl(hotelItinerary.getHotel().getmId(), ImageUtils.Transform.MEDIUM);
        Picasso.with(getActivity())
                .load(imageUrl)
                .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                .into(ivCover);
        hotelCoverTitle.setText(hotelItinerary.getHotel().getName());
        hotelCoverCity.setText(hotelItinerary.getHotel().getCity());
        ((TextView)view.findViewById(R.id.tv_check_in_date)).setText(DateUtils.formatDate(hotelItinerary.getBooking().getCheckInDate(), "dd MMM"));
        ((TextView)view.findViewById(R.id.tv_check_out_date)).setText(DateUtils.formatDate(hotelItinerary.getBooking().getCheckOutDate(), "dd MMM"));
        // Minutes rounded to the nearest whole day. For example, 12:00 on one day to 11:00 two
        // days later is 2820 minutes, which shows as 2.
        int nights = Math.round(DateUtils.getMinutesBetween(hotelItinerary.getBooking().getCheckInDate(), hotelItinerary.getBooking().getCheckOutDate()) / (24*60f));
        StringBuilder builder = new StringBuilder();
        // ChoiceFormat chooses the suffix by the limits 0, 1 and the next double above 1: exactly
        // 1 gives " Day", while 0 and anything above 1 give " Days". For example, 1 shows "1 Day"
        // and 3 shows "3 Days". Values below 0 also take the first choice.
        builder.append(nights).append(new ChoiceFormat(new double[]{0,1, ChoiceFormat.nextDouble(1)},
                new String[]{" Days", " Day", " Days"}).format(nights));
        ((TextView)view.findViewById(R.id.tv_duration)).setText(builder.toString());

        // Sets the status label and whether Cancel is offered; the same method redraws them after
        // a cancellation.
        updateStatus(hotelItinerary);

        StringBuilder addressBuilder = new StringBuilder(hotelItinerary.getHotel().getName());
        if (StringUtils.isNotEmpty(hotelItinerary.getHotel().getAddressLine1()))
            addressBuilder.append(", ").append(hotelItinerary.getHotel().getAddressLine1());
        if (StringUtils.isNotEmpty(hotelItinerary.getHotel().getAddressLine2()))
            addressBuilder.append(", ").append(hotelItinerary.getHotel().getAddressLine2());
        if (StringUtils.isNotEmpty(hotelItinerary.getHotel().getAddressLine3()))
            addressBuilder.append(", ").append(hotelItinerary.getHotel().getAddressLine3());
        if (StringUtils.isNotEmpty(hotelItinerary.getHotel().getCity()))
            addressBuilder.append(", ").append(hotelItinerary.getHotel().getCity());
        if (StringUtils.isNotEmpty(hotelItinerary.getHotel().getState()))
            addressBuilder.append(", ").append(hotelItinerary.getHotel().getState());
        if (StringUtils.isNotEmpty(hotelItinerary.getHotel().getPin()))
            addressBuilder.append(", ").append(hotelItinerary.getHotel().getPin());

        ((TextView)view.findViewById(R.id.tv_hotel_address)).setText(addressBuilder.toString());
        ((TextView)view.findViewById(R.id.tv_guest_name)).setText(hotelItinerary.getBooking().getGuestName());
        // Adults and children counted together, so 2 adults and 1 child show "3 Guests".
        int noOfGuests = hotelItinerary.getBooking().getAdultCount() + hotelItinerary.getBooking().getChildCount();
        builder = new StringBuilder();
        builder.append(noOfGuests).append(new ChoiceFormat(new double[]{0,1, ChoiceFormat.nextDouble(1)},
                new String[]{" Guests", " Guest", " Guests"}).format(noOfGuests));
        ((TextView)view.findViewById(R.id.tv_no_of_guests)).setText(builder.toString());
        // Same suffix rule as above: 1 shows "1 Room", 0 shows "0 Rooms".
        int noOfRooms = hotelItinerary.getBooking().getRoomCount();
        builder = new StringBuilder();
        builder.append(noOfRooms).append(new ChoiceFormat(new double[]{0,1, ChoiceFormat.nextDouble(1)},
                new String[]{" Rooms", " Room", " Rooms"}).format(noOfRooms));
        ((TextView)view.findViewById(R.id.tv_no_of_rooms)).setText(builder.toString());

        // Any other booking type leaves the label with the text it has in the layout.
        if (Booking.Type.POSTPAID == hotelItinerary.getBooking().getType()) {
            ((TextView)view.findViewById(R.id.tv_booking_type)).setText("(Pay at hotel)");
        } else if (Booking.Type.PREPAID == hotelItinerary.getBooking().getType()) {
            ((TextView)view.findViewById(R.id.tv_booking_type)).setText("(Already paid)");
        }

        // intValue drops the fraction, so 1499.75 shows as 1499. The symbol is the converter's
        // current currency symbol, not a field of the booking.
        if (hotelItinerary.getBooking().getAmount() != null) {
            ((TextView)view.findViewById(R.id.tv_currency_symbol)).setText(CurrencyConverter.getInstance().getCurrentCurrencySymbol());
            ((TextView)view.findViewById(R.id.tv_amount)).setText(Integer.toString(hotelItinerary.getBooking().getAmount().intValue()));
        } else {
            // With no amount, the whole amount row is hidden, symbol included.
            view.findViewById(R.id.ll_amount_container).setVisibility(View.GONE);
        }
        ((TextView)view.findViewById(R.id.tv_invoice_id)).setText(hotelItinerary.getBooking().getInvoiceId());

        // Made visible only when a contact number exists, otherwise it keeps its layout
        // visibility; the click listener is attached in both cases.
        View callView = view.findViewById(R.id.fab_call);
        if (StringUtils.isNotEmpty(hotelItinerary.getHotel().getContactNumber()))
            callView.setVisibility(View.VISIBLE);
        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null)
                    callbacks.onCallClick(hotelItinerary.getHotel().getContactNumber());
            }
        });

        // Attached through the child fragment manager, so the banner is managed along with this
        // fragment.
        BannerAdFragment.attach(getChildFragmentManager(),
                R.id.fl_ad_container,
                BannerAdFragment.Size.BANNER);
    }

    /**
     * Handles one cancellation. onCreateLoader shows a blocking progress dialog and builds the
     * loader from the itinerary in args. onLoadFinished closes the dialog, then either redraws the
     * status or shows a failure toast when the result is null.
     */
    private LoaderManager.LoaderCallbacks<HotelItinerary> mCancelCallbacks = new LoaderManager.LoaderCallbacks<HotelItinerary>() {
        @Override
        public Loader<HotelItinerary> onCreateLoader(int id, Bundle args) {
            progressDialog = ProgressDialog.show(getActivity(), "", "Please wait..", true);
            return new CancelBookingLoader(getActivity(), (HotelItinerary) args.getSerializable(KEY_TRIP));
        }

        @Override
        public void onLoadFinished(Loader<HotelItinerary> loader, HotelItinerary hotelItinerary) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // A non-null result can still be active, for example the unchanged itinerary returned
            // when the server gives no response, and then the status stays BOOKED.
            if (hotelItinerary != null) {
                updateStatus(hotelItinerary);
            } else {
                Toast.makeText(getActivity(), "Cancellation Failed. Please Try Again", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<HotelItinerary> loader) {
        }
    };

    /**
     * Static nested class, so it keeps no reference to the fragment and uses the loader's own
     * context for the sync and the database.
     */
    private static class CancelBookingLoader extends AsyncTaskLoader<HotelItinerary> {

        private HotelItinerary hotelItinerary;

        public CancelBookingLoader(Context context, HotelItinerary hotelItinerary) {
            super(context);
            this.hotelItinerary = hotelItinerary;
        }

        /**
         * Runs off the main thread. It posts product type 9 with the provider booking id and
         * provider id. A null response returns the itinerary it was given. A response with "data"
         * returns the refreshed itinerary when both database lookups succeed. Every other path
         * returns null: no "data", no matching booking or itinerary row, or a JSON, IO or SQL
         * exception.
         */
        @Override
        public HotelItinerary loadInBackground() {
            String cancelUrl = UrlBuilder.getHotelBookingCancellationUrl();
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("productType", 9);
                jsonObject.put("bookingId", hotelItinerary.getBooking().getProviderBookingId());
                jsonObject.put("providerId", hotelItinerary.getBooking().getProviderId());

                JSONObject response = CacheManager.getInstance().execute(JSONObject.class, cancelUrl, CacheManager.CacheMode.DEFAULT, jsonObject.toString(), new int[]{1});
                if (response == null)
                    return hotelItinerary;
                if (JsonUtils.hasKey(response, "data")) {
                    // The sync runs before the queries so that they read the refreshed rows. The
                    // booking is matched by provider booking id, then the itinerary by that
                    // booking's local id.
                    new TripSyncHelper(getContext()).sync();
                    Booking updatedBookingEntity = OrmDatabaseHelper.getInstance(getContext()).getHotelBookingDao().queryBuilder()
                            .where()
                            .eq("providerBookingId", hotelItinerary.getBooking().getProviderBookingId())
                            .queryForFirst();
                    Dao<HotelItinerary, Integer> hotelItineraryDao = OrmDatabaseHelper.getInstance(getContext()).getHotelItineraryDao();
                    if (updatedBookingEntity != null) {
                        HotelItinerary updatedItinerary = hotelItineraryDao.queryBuilder().where().eq("bookingId", updatedBookingEntity.getId()).queryForFirst();
                        if (updatedItinerary != null) {
                            // The cancel event is tracked only when the refreshed itinerary is
                            // found.
                            PnrEventsTracker.trackHotelCancel(getContext(), updatedItinerary);
                            return updatedItinerary;
                        } else {
                            return null;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Reached when "data" is absent, when no booking row matches, or after a caught
            // exception; the caller shows the failure toast.
            return null;
        }

    }

    /**
     * Caches the views used again later; updateStatus writes to itineraryStatus after a
     * cancellation.
     */
    private void findAllViewsById(View parent) {
        ivCover = (ImageView) parent.findViewById(R.id.iv_cover);
        hotelCoverTitle = (TextView) parent.findViewById(R.id.tv_hotel_cover_title);
        hotelCoverCity = (TextView) parent.findViewById(R.id.tv_hotel_cover_city);
        itineraryStatus = (TextView) parent.findViewById(R.id.tv_itinerary_status);
    }

    /**
     * The navigation button finishes the whole activity. Share stays in the bar and Cancel goes in
     * the overflow, and updateStatus later decides whether Cancel is visible. The title is the
     * invoice id.
     */
    private void setupToolBar(View parent, final HotelItinerary hotelItinerary) {
        toolbar = (Toolbar) parent.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Each menu action performs its work first, then logs a tracker event named after the host
        // activity.
        MenuItem shareMenu = toolbar.getMenu().add(android.view.Menu.NONE, ID_MENU_SHARE, ID_MENU_SHARE, "Share");
        shareMenu.setIcon(R.drawable.ic_action_share);
        shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                share(getActivity(), hotelItinerary);
                JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "menu_share_hotel_trip");
                return true;
            }
        });
        MenuItem cancelMenu = toolbar.getMenu().add(android.view.Menu.NONE, ID_MENU_CANCEL, ID_MENU_CANCEL, "Cancel");
        cancelMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        cancelMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showDeleteConfirmDialog(hotelItinerary);
                JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "menu_cancel_hotel_trip");
                return true;
            }
        });
        ((TextView)parent.findViewById(R.id.tv_toolbar_title)).setText(hotelItinerary.getBooking().getInvoiceId());
    }

    /**
     * Checks run in order: active shows BOOKED in green with Cancel offered; canceled shows
     * CANCELLED in red; anything else counts as STAYED, in green. Cancel is hidden in the last two
     * cases. Since isActive is tested first, an itinerary that reports both shows BOOKED.
     */
    private void updateStatus(final HotelItinerary hotelItinerary) {
        if (hotelItinerary.isActive()) {
            itineraryStatus.setText("BOOKED");
            itineraryStatus.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.pnr_pred_green));
            toolbar.getMenu().findItem(ID_MENU_CANCEL).setVisible(true);
        } else if (hotelItinerary.isCanceled()) {
            itineraryStatus.setText("CANCELLED");
            itineraryStatus.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
            toolbar.getMenu().findItem(ID_MENU_CANCEL).setVisible(false);
        } else {
            itineraryStatus.setText("STAYED");
            itineraryStatus.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.pnr_pred_green));
            toolbar.getMenu().findItem(ID_MENU_CANCEL).setVisible(false);
        }
    }

    /**
     * Static, so any Context can share a booking without this fragment. The text has the invoice
     * line, the hotel name, the city only if non-empty, and the check-in to check-out range, then
     * a blank line and a closing promotional line.
     */
    public static void share(Context context, HotelItinerary hotelItinerary) {
        StringBuilder builder = new StringBuilder();
        builder.append("Invoice Id: ").append(hotelItinerary.getBooking().getInvoiceId());
        builder.append(LineSeparator.SEPARATOR);
        builder.append(hotelItinerary.getHotel().getName());
        if (StringUtils.isNotEmpty(hotelItinerary.getHotel().getCity())) {
            builder.append(LineSeparator.SEPARATOR);
            builder.append(hotelItinerary.getHotel().getCity());
        }
        builder.append(LineSeparator.SEPARATOR);
        builder.append(DateUtils.formatDate(hotelItinerary.getBooking().getCheckInDate(), "dd MMM"))
                .append(" - ")
                .append(DateUtils.formatDate(hotelItinerary.getBooking().getCheckOutDate(), "dd MMM"));
        builder.append(LineSeparator.SEPARATOR).append(LineSeparator.SEPARATOR)
                .append("To get the best deals on flights and hotels, download our app: http://short.example/brandapp");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Stay at "+hotelItinerary.getHotel().getName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        // If no activity is found, nothing is shown; the share event below is still logged.
        try{
            context.startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch (android.content.ActivityNotFoundException ex) {
        }
        JalronoTracker.getInstance().trackEvent(context, context.getClass().getSimpleName(), "share_hotel_details", "invoiceId", hotelItinerary.getBooking().getInvoiceId());

    }

    /**
     * Only the positive button starts cancellation. It puts the itinerary in args and calls
     * forceLoad, because an AsyncTaskLoader does not start loading by itself once restarted.
     */
    private void showDeleteConfirmDialog(final HotelItinerary hotelItinerary) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Are you sure you want to cancel this booking?");
        builder.setPositiveButton("CANCEL BOOKING",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "cancel_booking_clicked", "hotel", "" + hotelItinerary.getHotel().getName());
                        Bundle args = new Bundle();
                        args.putSerializable(KEY_TRIP, hotelItinerary);
                        getLoaderManager().restartLoader(ID_LOADER_CANCEL_BOOKING, args, mCancelCallbacks).forceLoad();
                    }
                });

        // Closes the dialog with nothing else done.
        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.create().show();
    }

    /**
     * The call listener reads the field on each tap, so the host can set it after the view is
     * built.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
