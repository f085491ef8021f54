/*
 * A paged list of cab bookings, either past or upcoming as chosen by the fragment argument. Each
 * resume clears the list and loads the first page through loader 1, and scrolling to the end
 * appends further pages through the same loader. Row actions run loader 2 to fetch one booking's
 * fresh state, then onBookingStatusLoaded swaps that row in and may open the ride summary or
 * finish the host activity. Cancelling lazily binds CabBookingControllerService and hands it the
 * request stored in cancelRequest, and cancelCallback marks the row at cancelPosition as
 * cancelled. The shared bookings list, the loading/reachedEnd flags and the single progressDialog
 * field tie these paths together.
 */
package com.jalrono.cabslib.booking.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.cabslib.R;
import com.jalrono.cabslib.booking.CabBookingControllerService;
import com.jalrono.cabslib.booking.RideSummaryActivity;
import com.jalrono.cabslib.booking.adapter.BookingAdapter;
import com.jalrono.cabslib.booking.loader.BookingListLoader;
import com.jalrono.cabslib.booking.loader.BookingLoader;
import com.jalrono.cabslib.booking.loader.BookingRefreshLoader;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.booking.models.CancelCabRequest;
import com.jalrono.cabslib.booking.models.CancelCabResponse;
import com.jalrono.cabslib.common.helpers.DialogUtils;
import com.jalrono.cabslib.login.provider.activities.ProviderAuthenticationActivity;
import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.search.models.ProductType;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class BookingListFragment extends Fragment {

    public static final String TAG = BookingListFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = BookingListFragment.class.getCanonicalName();

    /**
     * Read from the arguments in onCreate; it is passed to both the list loader and the adapter,
     * so it decides which set of bookings is fetched and how rows are drawn.
     */
    private boolean pastBooking;

    private RecyclerView recyclerView;
    private BookingAdapter adapter;
    /**
     * Stays null until the first non-empty page arrives; that page's list then becomes this field
     * and later pages are appended to it. Its size is also the offset for the next page request.
     */
    private List<Booking> bookings;
    private ProgressBar bottomProgressBar;
    private ProgressBar progressBar;
    private Dialog progressDialog;
    private LinearLayoutManager layoutManager;
    /**
     * Set only by the scroll listener before a bottom load and cleared in handleBookings, so a
     * fast scroll cannot start a second page request while one is running.
     */
    private boolean loading;
    /**
     * Set when a page comes back null or empty, which stops further paging; onResume resets it
     * because the list is reloaded from the start.
     */
    private boolean reachedEnd;
    private RelativeLayout noTripsLayout;
    /**
     * Stored before the service is bound because onServiceConnected reads them later to send the
     * cancel call and to find the row to update.
     */
    private CancelCabRequest cancelRequest;
    private int cancelPosition;
    private CabBookingControllerService controllerService;
    /**
     * The result of bindService, checked in onDestroy to decide whether to unbind.
     */
    private boolean serviceBound;
    private BookingListListener listener;

    public interface BookingListListener {
        void onBookingCompleted(Booking booking);
    }

    /**
     * The flag is stored under the same key that onCreate reads back; without arguments
     * pastBooking stays false.
     */
    public static BookingListFragment newInstance(boolean pastBooking) {
        BookingListFragment fragment = new BookingListFragment();
        Bundle args = new Bundle();
        args.putBoolean("KEY_PAST_BOOKING", pastBooking);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A listener given through setListener before onCreate takes precedence; otherwise the
        // parent fragment is tried first, then the host activity, and if neither implements the
        // interface the listener stays null.
        if (listener == null) {
            if (getParentFragment() instanceof BookingListListener) {
                listener = (BookingListListener) getParentFragment();
            } else if (getActivity() instanceof BookingListListener) {
                listener = (BookingListListener) getActivity();
            }
        }

        if (getArguments() != null) {
            pastBooking = getArguments().getBoolean("KEY_PAST_BOOKING", false);
        }
    }

    /**
     * Overrides the listener found in onCreate only if it is called before onCreate or after it; a
     * call made before onCreate keeps onCreate from looking any further.
     */
    public void setListener(BookingListListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no network the list is left exactly as it was and no load starts.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            SuperToast.create(getActivity(), getResources().getString(R.string.no_internet_connectivity), 2000,
                    Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
            return;
        }

        // The list is rebuilt from offset zero on each resume, so the old rows are cleared in
        // place and the end-of-list flag is reset before the first page is requested.
        reachedEnd = false;
        if (bookings != null) {
            bookings.clear();
            adapter.notifyDataSetChanged();
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        bottomProgressBar.setVisibility(View.GONE);
        // A top load, so onCreateLoader shows the full-screen progress bar instead of the bottom
        // one.
        loadBookings(false);
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_bookings);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        bottomProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_bottom);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_fetch_trip);

        noTripsLayout = (RelativeLayout) view.findViewById(R.id.rl_no_trips);
    }

    /**
     * Packs the query into the loader bundle; bottomRefresh only decides which progress bar is
     * shown, while the page offset comes from the current list size in onCreateLoader.
     */
    private void loadBookings(boolean bottomRefresh) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_PAST_BOOKING", pastBooking);
        String email = IxiAuth.getInstance().getEmail();
        // An empty account email, or the literal text "null", falls back to the device's primary
        // email; the mobile number is passed without such a check.
        if (StringUtils.isEmpty(email) || "null".equalsIgnoreCase(email)) {
            email = AppUtils.getPrimaryEmail(getActivity());
        }
        bundle.putString("KEY_MOBILE", IxiAuth.getInstance().getMobile());
        bundle.putString("KEY_EMAIL", email);
        bundle.putBoolean("KEY_BOTTOM_REFRESH", bottomRefresh);

        // Restarting id 1 drops any earlier list loader, so onCreateLoader runs again and reads
        // the new bundle and the current list size; forceLoad then starts the fetch.
        getLoaderManager().restartLoader(1, bundle, bookingsLoaderCallbacks).forceLoad();
    }

    /**
     * Only switches to the empty view when nothing is shown yet; a later empty page leaves the
     * rows already loaded in place.
     */
    private void showEmptyState() {
        if (bookings == null || bookings.isEmpty()) {
            noTripsLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    // Callbacks to handle different loaders' results
    private LoaderManager.LoaderCallbacks<List<Booking>> bookingsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Booking>>() {
        // Written in each onCreateLoader call and only read there, to pick which progress bar
        // appears.
        boolean bottomRefresh;

        @Override
        public Loader<List<Booking>> onCreateLoader(int id, Bundle args) {

            boolean pastBooking = args.getBoolean("KEY_PAST_BOOKING");
            bottomRefresh = args.getBoolean("KEY_BOTTOM_REFRESH", false);

            if (!bottomRefresh) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // Requests 10 items starting at the current list size; for example, after a first page
            // of 10 the next scroll load asks for offset 10 and count 10.
            return new BookingListLoader(getActivity(), args.getString("KEY_MOBILE"),
                    args.getString("KEY_EMAIL"), pastBooking,
                    bookings != null ? bookings.size() : 0, 10);
        }

        @Override
        public void onLoadFinished(Loader<List<Booking>> loader, List<Booking> bookingList) {
            handleBookings(loader, bookingList);
        }

        @Override
        public void onLoaderReset(Loader<List<Booking>> loader) {

        }

        // Runs for every finished list load: it clears the loading flag, hides all progress
        // indicators and then merges the page into the list.
        public void handleBookings(Loader<List<Booking>> loader, List<Booking> bookingList) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            if (progressDialog != null && progressDialog.isShowing()) {
                DialogUtils.dismissDialog(progressDialog);
            }
            bottomProgressBar.setVisibility(View.GONE);
            // A null or empty page both end paging; the "no bookings" toast appears only when the
            // list was already empty, so reaching the end of a longer list stays quiet.
            if (bookingList == null) {
                reachedEnd = true;
                showEmptyState();
            } else if (bookingList.size() == 0) {
                reachedEnd = true;
                showEmptyState();

                if (bookings == null || bookings.size() == 0) {
                    SuperToast.create(getActivity(), getResources().getString(R.string.no_bookings_found),
                            2000, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                }
            } else {
                // Any non-empty page undoes an earlier empty state.
                noTripsLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // On the first page the adapter is created over the returned list and given the
                // row action listener; later pages are appended to the same list and the whole
                // adapter is refreshed.
                if (bookings == null) {
                    bookings = bookingList;
                    adapter = new BookingAdapter(getActivity(), bookings, pastBooking);
                    adapter.setBookingActionListener(adapterListener);
                    recyclerView.setAdapter(adapter);
                } else {
                    bookings.addAll(bookingList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Turns taps on list rows into network status fetches, cancellations, calls or summary
     * screens.
     */
    private BookingAdapter.BookingActionListener adapterListener = new BookingAdapter.BookingActionListener() {
        @Override
        public void onActionClick(Booking booking, int position) {
            // Shows a blocking progress dialog, then fetches the booking's current state through
            // loader 2; the dialog is dismissed in handleBookingDetail.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showNoInternetToast(getActivity());
            } else {
                progressDialog = DialogUtils.showProgressDialog(getActivity(), getResources().getString(R.string.getting_status), false);
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_BOOKING", booking);
                bundle.putInt("KEY_BOOKING_POSITION", position);
                // Every status request uses id 2, so a new tap replaces any pending status load,
                // and the position recorded in the callbacks becomes the newest one.
                getLoaderManager().restartLoader(2, bundle, statusLoaderCallbacks).forceLoad();
            }
        }

        @Override
        public void onCancelClick(final Booking booking, final int position) {
            // If the provider needs a login the user is sent to authenticate and no confirmation
            // dialog appears.
            if (checkProviderLogin(booking)) {
                DialogUtils.showCancelConfirmationDialog(getActivity(), new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            AppUtils.showNoInternetToast(getActivity());
                            return;
                        }

                        // Bookings whose cancellation type is CALL are cancelled by phoning, which
                        // happens only when a contact number exists; all others go through the
                        // controller service.
                        if (Booking.CancellationType.CALL == booking.getCancellationType()) {
                            if (StringUtils.isNotEmpty(booking.getContactNumber())) {
                                callDriver(booking);
                            }
                        } else {
                            // Both fields must be set before binding, since onServiceConnected
                            // sends whatever cancelRequest holds when the connection completes.
                            cancelRequest = CancelCabRequest.buildFromBooking(booking);
                            cancelPosition = position;
                            // The first cancellation binds the service and the request is sent on
                            // connection; after that the bound service is called directly.
                            if (controllerService == null) {
                                Intent intent = new Intent(getActivity(), CabBookingControllerService.class);
                                serviceBound = getActivity().bindService(intent, serviceConnection, getActivity().BIND_AUTO_CREATE);
                            } else {
                                controllerService.cancelCab(cancelRequest);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onCallClick(Booking booking) {
            callDriver(booking);
        }

        @Override
        public void onSummaryClick(Booking booking, int position) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showNoInternetToast(getActivity());
                return;
            }

            if (checkProviderLogin(booking)) {
                // A booking that already has its summary opens it at once; otherwise its status is
                // fetched first and onBookingStatusLoaded decides whether the summary opens.
                if (!booking.hasRideSummary()) {
                    progressDialog = DialogUtils.showProgressDialog(getActivity(), "", false);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_BOOKING", booking);
                    bundle.putInt("KEY_BOOKING_POSITION", position);
                    getLoaderManager().restartLoader(2, bundle, statusLoaderCallbacks).forceLoad();
                } else {
                    openRideSummary(booking);
                }
            }
        }

        @Override
        public void onTrackClick(Booking booking, int position) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showNoInternetToast(getActivity());
                return;
            }

            // Tracking always fetches fresh status; onBookingStatusLoaded may then hand the
            // booking to the listener and finish the activity.
            if (checkProviderLogin(booking)) {
                progressDialog = DialogUtils.showProgressDialog(getActivity(), "", false);
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_BOOKING", booking);
                bundle.putInt("KEY_BOOKING_POSITION", position);
                getLoaderManager().restartLoader(2, bundle, statusLoaderCallbacks).forceLoad();
            }
        }


        @Override
        public void onBookingClick(Booking booking) {
            // A row tap fetches status only when the booking asks for it, and otherwise opens the
            // summary for completed rides.
            if (booking.isStatusRefreshRequired()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_BOOKING", booking);
                // The position comes from indexOf, which is -1 if the booking is no longer in the
                // list; onBookingStatusLoaded then skips it.
                bundle.putInt("KEY_BOOKING_POSITION", bookings.indexOf(booking));
                getLoaderManager().restartLoader(2, bundle, statusLoaderCallbacks).forceLoad();
            } else if (Booking.BookingStatus.RIDE_COMPLETE == booking.getBookingStatus()){
                openRideSummary(booking);
            }
        }
    };

    /**
     * Callbacks for loader 2; they remember the position from the request bundle so the result can
     * replace the right row.
     */
    private LoaderManager.LoaderCallbacks<Booking> statusLoaderCallbacks = new LoaderManager.LoaderCallbacks<Booking>() {

        private int position;
        private Booking.BookingStatus status;

        @Override
        public Loader<Booking> onCreateLoader(int id, Bundle args) {
            // Stored in the anonymous class, not per loader, so it always holds the position of
            // the most recent request.
            position = args.getInt("KEY_BOOKING_POSITION");

            Booking booking = (Booking) args.getSerializable("KEY_BOOKING");
            if (booking != null) {
                status = booking.getBookingStatus();
            }
            return new BookingLoader(getActivity(), booking);
        }

        @Override
        public void onLoadFinished(Loader<Booking> loader, Booking booking) {
            handleBookingDetail(loader, booking);
        }

        @Override
        public void onLoaderReset(Loader<Booking> loader) {

        }

        public void handleBookingDetail(Loader<Booking> loader, Booking booking) {
            // Dismisses whichever dialog the triggering action showed; a null result leaves the
            // list unchanged.
            DialogUtils.dismissDialog(progressDialog);

            if (booking != null) {
                onBookingStatusLoaded(booking, position, status);
            }
        }
    };

    private LoaderManager.LoaderCallbacks<Booking> detailLoaderCallbacks = new LoaderManager.LoaderCallbacks<Booking>() {

        private int position;
        private Booking.BookingStatus status;

        @Override
        public Loader<Booking> onCreateLoader(int id, Bundle args) {

            position = args.getInt("KEY_BOOKING_POSITION");

            Booking booking = (Booking) args.getSerializable("KEY_BOOKING");
            if (booking != null) {
                status = booking.getBookingStatus();
            }
            return new BookingRefreshLoader(getActivity(), booking);
        }

        @Override
        public void onLoadFinished(Loader<Booking> loader, Booking booking) {
            handleBookingDetail(loader, booking);
        }

        @Override
        public void onLoaderReset(Loader<Booking> loader) {

        }

        public void handleBookingDetail(Loader<Booking> loader, Booking booking) {
            DialogUtils.dismissDialog(progressDialog);

            if (booking != null) {
                onBookingStatusLoaded(booking, position, status);
            }
        }
    };

    /**
     * Dials the driver after asking for CALL_PHONE through Dexter; if another Dexter request is
     * already running, this listener is attached to it instead of starting a new one.
     */
    private void callDriver(final Booking booking) {
        PermissionListener permissionListener = new PermissionListener() {
            @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                // The call is skipped when the host activity is finishing by the time permission
                // is granted.
                if (!getActivity().isFinishing()) {
                    String mobile = booking.getDriverMobile();
                    try {
                        // URLEncoder turns spaces into "+", and the replace makes them "%20": "98
                        // 765" becomes "98+765" and then "98%20765". A literal "+" is encoded as
                        // "%2B" first, so it is not affected.
                        startActivity(new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + URLEncoder.encode(mobile, "UTF-8").replace("+", "%20"))));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override public void onPermissionDenied(PermissionDeniedResponse response) { }

            // Continues the request right away, so no rationale screen is shown; a denial does
            // nothing.
            @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                     PermissionToken token) { token.continuePermissionRequest(); }
        };
        if (Dexter.isRequestOngoing()) {
            Dexter.continuePendingRequestIfPossible(permissionListener);
        } else {
            Dexter.checkPermission(permissionListener, "android.permission.CALL_PHONE");
        }
    }

    /**
     * Applies a freshly fetched booking to its row and, for intracity bookings, picks the next
     * screen from the new status and driver details.
     */
    private void onBookingStatusLoaded(Booking booking, int position , Booking.BookingStatus status) {
        // The list may have been cleared or reloaded since the request was sent, so a position
        // outside the current list is skipped.
        if (position < 0 || position >= bookings.size()) {
            return;
        }
        // The fetched object replaces the old row object, so later reads of the list see the new
        // state.
        bookings.set(position, booking);

        // Each status load flips the row's expanded state, so repeating the same action opens and
        // closes the row.
        booking.setExpanded(!booking.isExpanded());

        if (ProductType.INTRACITY == booking.getProductType()) {
            if (booking.isTrackable() && StringUtils.isNotEmpty(booking.getDriverName())) {
                // A trackable booking with a driver name in any of these five active states goes
                // to the listener and closes the host activity; a completed ride opens its summary
                // instead.
                if (Booking.BookingStatus.CALL_DRIVER == booking.getBookingStatus()
                        || Booking.BookingStatus.IN_PROGRESS == booking.getBookingStatus()
                        || Booking.BookingStatus.RIDE_STARTED == booking.getBookingStatus()
                        || Booking.BookingStatus.ARRIVING == booking.getBookingStatus()
                        || Booking.BookingStatus.BOOKED == booking.getBookingStatus()) {
                    if (listener != null) {
                        listener.onBookingCompleted(booking);
                    }
                    getActivity().finish();
                } else if (Booking.BookingStatus.RIDE_COMPLETE == booking.getBookingStatus()) {
                    openRideSummary(booking);
                }
            } else if (StringUtils.isEmpty(booking.getDriverName()) && StringUtils.isNotEmpty(booking.getProviderBookingId())
                    && booking.isConfirmed()) {
                // A confirmed booking that has a provider booking ID but no driver name yet gets
                // an information dialog, and confirming it does nothing more.
                DialogUtils.showInfoDialog(getActivity(), new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                });
            }
        }

        // Runs on every path that passes the position check, including those that have just
        // finished the activity.
        adapter.notifyItemChanged(position);
    }

    /**
     * Does nothing once the fragment has lost its activity or the activity is finishing, because
     * the summary screen is started from it.
     */
    private void openRideSummary(Booking booking) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Intent summaryIntent = new Intent(getActivity(), RideSummaryActivity.class);
        summaryIntent.putExtra("KEY_BOOKING", booking);
        startActivity(summaryIntent);
    }

    // Loads the next page once the list is scrolled down to its end
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only downward scrolls can trigger a page load.
            if (dy > 0) {
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // With 10 items, 4 visible children and the first visible at position 6, 4 + 6 =
                // 10 >= 10, so the next page is requested, unless the end was already reached or a
                // load is running.
                if (!reachedEnd && !loading && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    loading = true;
                    bottomProgressBar.setVisibility(View.VISIBLE);
                    loadBookings(true);
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds whenever bindService succeeded, even if the connection has not completed yet.
        if (getActivity() != null && serviceBound) {
            getActivity().unbindService(serviceConnection);
        }
    }

    /**
     * Returns false and starts the provider's login screen, after a toast naming the provider,
     * when that provider needs a login and the user is not signed in; otherwise returns true.
     */
    private boolean checkProviderLogin(Booking booking) {
        boolean logged_in = true;
        if (AuthTokenManager.isLoginRequired(booking.getProviderId())
                && !AuthTokenManager.getInstance(getActivity()).isLoggedIn(booking.getProviderId())) {
            SuperToast.create(getActivity(),
                    String.format(getResources().getString(R.string.provider_login_request_message),
                            booking.getProviderName()),
                    3500).show();
            logged_in = false;
            startActivity(ProviderAuthenticationActivity.newInstance(
                    getActivity(), booking.getProviderId()));
        }

        return logged_in;
    }

    /**
     * The connection is the only place the cancel callback is registered, so responses arrive only
     * after the first bind completes.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            controllerService = ((CabBookingControllerService.LocalBinder) iBinder).getService();
            controllerService.setBookingCallback(cancelCallback);
            // Sends the request saved by onCancelClick; a second cancellation made before this
            // runs would overwrite it, and only the latest one is sent.
            controllerService.cancelCab(cancelRequest);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Receives the results of the controller service's cancel calls and updates the row saved in
     * cancelPosition.
     */
    public CabBookingControllerService.BookingCallback cancelCallback = new CabBookingControllerService.BookingCallback() {

        @Override
        public void onCancellationStarted() {
            // The progress dialog is stored in the shared field so the response and error handlers
            // can dismiss it.
            progressDialog = DialogUtils.showProgressDialog(getActivity(), getResources().getString(R.string.cancelling_booking), false);
        }

        @Override
        public void onCancellationResponse(CancelCabResponse cancelCabResponse) {
            DialogUtils.dismissDialog(progressDialog);

            // A response without an error counts as success, and so do the error codes
            // BOOKING_ALREADY_CANCELLED and CANCELLED, compared without regard to case, since in
            // those cases the booking is already cancelled on the provider side.
            if (!cancelCabResponse.hasError() || (StringUtils.isNotEmpty(cancelCabResponse.getErrorCode())
                    && (cancelCabResponse.getErrorCode().equalsIgnoreCase("BOOKING_ALREADY_CANCELLED")
                    || cancelCabResponse.getErrorCode().equalsIgnoreCase("CANCELLED")))) {
                // The row is changed only if cancelPosition is still inside the list, since the
                // list may have been reloaded after the request was sent; it is then marked
                // cancelled and collapsed.
                if (bookings.size() > cancelPosition && bookings.get(cancelPosition) != null) {
                    Booking booking = bookings.get(cancelPosition);
                    booking.setBookingStatus(Booking.BookingStatus.CANCELLED);
                    booking.setExpanded(false);
                    adapter.notifyItemChanged(cancelPosition);

                    DialogUtils.showCancellationSuccessDialog(getActivity(), new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }
                    }, true);
                }
            } else {
                SuperToast.create(getActivity(),
                        getResources().getString(R.string.issue_cancellation),
                        2000, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
            }
        }

        @Override
        public void onCancellationError(AuthError error) {
            DialogUtils.dismissDialog(progressDialog);
            String message = getResources().getString(R.string.issue_cancellation);
            // A non-null error's own message replaces the default cancellation text.
            if (error != null) {
                message = error.getErrorMessage();
            }
            SuperToast.create(getActivity(), message,
                    3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
        }
    };
}
