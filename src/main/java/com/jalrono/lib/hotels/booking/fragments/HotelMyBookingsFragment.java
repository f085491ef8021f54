/*
 * Shows the user's hotel bookings in a RecyclerView, split into a current section and a past
 * section, each led by a header row. The bookings come from the fragment arguments when
 * newInstance was given a non-empty list; otherwise MyBookingsTask fetches them. A local broadcast
 * marks the list stale, so the next onStart fetches it again. Cancelling runs through a
 * confirmation dialog, then a loader that posts the request, then
 * MyBookingsAdapter.updateBookingState, which moves the booking from the current section to the
 * past one. The host activity hears row taps and book-now taps through Callbacks.
 */
package com.jalrono.lib.hotels.booking.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.booking.entity.HotelBooking;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.detail.framework.loaders.MyBookingsTask;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.ImageLoader;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.io.Serializable;
import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelMyBookingsFragment extends Fragment {
    public static final String TAG = HotelMyBookingsFragment.class.getSimpleName();
    public static final String TAG2 = HotelMyBookingsFragment.class.getCanonicalName();

    /**
     * Argument key for the serialized booking list; onCreateView reads it and falls back to a
     * fetch when it is absent or empty.
     */
    public static final String KEY_BOOKING_LIST = "KEY_BOOKING_LIST";
    private RecyclerView rvMybookings;
    private MyBookingsAdapter bookingsAdapter;
    private Callbacks mCallbacks;

    /**
     * Bundle key under which showDeleteConfirmDialog passes the chosen booking to the cancel
     * loader.
     */
    public static final String KEY_BOOKING = "KEY_BOOKING";

    private ProgressBar pbFetchBookings;
    private MyBookingsTask myBookingsTask;

    /**
     * Set by bookingCancelledReceiver and cleared only when a fetch task reaches onPostExecute, so
     * each onStart fetches again until one fetch finishes.
     */
    private boolean forceRefreshList;

    /**
     * Shared by two flows: the cancel loader opens it, and both the loader result and a finished
     * fetch dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * restartLoader with this id drops any earlier cancel loader and starts a new one for the
     * chosen booking.
     */
    public static final int ID_LOADER_CANCEL_BOOKING = 2;

    public HotelMyBookingsFragment() {
        // Required empty public constructor
    }

    /**
     * The list must be Serializable at runtime, or the cast throws ClassCastException.
     * MyBookingsAdapter also casts it to ArrayList, so it should be one.
     */
    public static HotelMyBookingsFragment newInstance(List<HotelBooking> bookingsList) {
        HotelMyBookingsFragment fragment = new HotelMyBookingsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOKING_LIST, (Serializable) bookingsList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets an empty arguments Bundle so that getArguments() in onCreateView is non-null and the
     * missing list leads to a fetch.
     */
    public static HotelMyBookingsFragment newInstance() {
        HotelMyBookingsFragment fragment = new HotelMyBookingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        // Checked before super.onStart, so a broadcast received while the fragment was stopped
        // causes one refetch when it returns.
        if (forceRefreshList) {
            fetchBookings();
        }
        super.onStart();
    }

    /**
     * Only flips the flag. No fetch happens until the next onStart, so a broadcast that arrives
     * while the fragment is visible does not refresh the list by itself.
     */
    private BroadcastReceiver bookingCancelledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            forceRefreshList = true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered against the activity context here and unregistered in onDestroy, so the
        // receiver lasts for the whole fragment instance, across any recreation of its view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookingCancelledReceiver, new IntentFilter("com.jalrono.hotel.BOOKING_CANCELLED"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_mybookings, container, false);

        initViews(view);

        // Null when the fragment came from the no-argument newInstance. getArguments() itself is
        // null if the fragment was built with the bare constructor, and then this line throws
        // NullPointerException.
        List<HotelBooking> bookingsList = (List<HotelBooking>) getArguments().getSerializable(KEY_BOOKING_LIST);

        if (bookingsList != null && bookingsList.size() != 0) {
            bookingsAdapter = new MyBookingsAdapter(bookingsList);
            rvMybookings.setAdapter(bookingsAdapter);
        } else {
            fetchBookings();
        }

        return view;
    }

    /**
     * When offline it only shows a toast; forceRefreshList stays set in that case, so the next
     * onStart tries again.
     */
    private void fetchBookings() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            myBookingsTask = new MyBookingsTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pbFetchBookings.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(List<HotelBooking> hotelBookings) {
                    super.onPostExecute(hotelBookings);
                    // Also closes any progress dialog left open by the cancel loader, because both
                    // flows use the same field.
                    pbFetchBookings.setVisibility(View.GONE);
                    forceRefreshList = false;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A null result means the task failed and shows a toast. An empty list hides
                    // the RecyclerView and shows the empty-state container with its book-now
                    // button. Any other list gets a new adapter.
                    if (hotelBookings != null) {
                        if (hotelBookings.size() == 0) {
                            getView().findViewById(R.id.rv_mybookings).setVisibility(View.GONE);
                            getView().findViewById(R.id.ll_no_bookings_container).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.tv_book_now).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mCallbacks != null) {
                                        mCallbacks.onBookNowClicked();
                                    }
                                }
                            });
                        } else {
                            // A new adapter rebuilds the current/past split and both headers from
                            // the fresh list.
                            bookingsAdapter = new MyBookingsAdapter(hotelBookings);
                            rvMybookings.setAdapter(bookingsAdapter);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.failed_to_fetch_bookings, Toast.LENGTH_LONG).show();
                    }
                }
            };
            myBookingsTask.execute("");
        } else {
            AppUtils.showNoInternetToast(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate. A task that is pending or running is
        // cancelled, so its onPostExecute, which calls getView(), does not run after the fragment
        // is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookingCancelledReceiver);
        if (myBookingsTask != null && (myBookingsTask.getStatus() == AsyncTask.Status.RUNNING || myBookingsTask.getStatus() == AsyncTask.Status.PENDING)) {
            myBookingsTask.cancel(true);
        }
    }

    /**
     * Lets the host mark a booking. If the adapter does not exist yet because the list is still
     * loading, the call is dropped.
     */
    public void refreshData(String bookingId, boolean cancelled) {
        if (bookingsAdapter != null)
            bookingsAdapter.updateBookingState(bookingId, cancelled);
    }

    private void initViews(View view) {
        rvMybookings = (RecyclerView) view.findViewById(R.id.rv_mybookings);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMybookings.setLayoutManager(layoutManager);
        // Adds 5 pixels below every row and 5 above the first row.
        rvMybookings.addItemDecoration(new SpacesItemDecoration(5));

        pbFetchBookings = (ProgressBar) view.findViewById(R.id.pb_fetch_bookigns);
    }

    /**
     * Adds space pixels below every row and above only adapter position 0, so rows are evenly
     * separated and the first row does not touch the top edge; the constructor always replaces the
     * default of 15.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space = 15;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            outRect.bottom = space;


            if (parent.getChildAdapterPosition(view) == 0)
                outRect.top = space;

        }
    }

    /**
     * Flattens two lists into one adapter. Positions 0 to currentBookings.size()-1 show
     * currentBookings, and the rest show pastBookings at an offset. Each non-empty list starts
     * with a synthetic HotelBooking whose view type is 1 and whose hotel name holds the section
     * title. Example: current [header, A, B] and past [header, C] give 5 rows, and position 3 maps
     * to pastBookings.get(0), the past header.
     */
    private class MyBookingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final static int TYPE_HEADER = 0;
        private final static int TYPE_ITEM = 1;
        private List<HotelBooking> currentBookings;
        private List<HotelBooking> pastBookings;

        /**
         * The cast needs an ArrayList; any other List type throws ClassCastException.
         */
        public MyBookingsAdapter(List<HotelBooking> bookingsList) {
            this.setData((ArrayList<HotelBooking>) bookingsList);

        }

        class VHHeader extends RecyclerView.ViewHolder {
            TextView tvHeader;

            public VHHeader(View itemView) {
                super(itemView);

                this.tvHeader = (TextView) itemView.findViewById(R.id.tv_Header);
            }
        }

        /**
         * Searches currentBookings only, so an id that is already in the past list, or is unknown,
         * changes nothing. A match is marked with iscancelled and moved to the past list whatever
         * that value is.
         */
        public void updateBookingState(String bookingId, boolean iscancelled) {
            int currentIndex = -1;
            int pastIndex = -1;
            for (HotelBooking hotelBooking : currentBookings) {
                if (hotelBooking.getBookingId() != null && hotelBooking.getBookingId().equals(bookingId)) {
                    hotelBooking.setCancelled(iscancelled);
                    currentIndex = currentBookings.indexOf(hotelBooking);
                    break;
                }
            }

            // The insertion point is the first past entry whose check-in is earlier than the moved
            // booking's, so a past list ordered newest first keeps that order. If no entry is
            // earlier, the booking goes to the end. Example: a 10 Mar booking moved into a past
            // list dated 12 Mar then 8 Mar lands just before the 8 Mar entry.
            if (currentIndex != -1) {
                if (pastBookings.size() != 0) {
                    for (HotelBooking hotelBooking : pastBookings) {
                        if (hotelBooking.getCheckIn() != null && currentBookings.get(currentIndex).getCheckIn().after(hotelBooking.getCheckIn())) {
                            pastIndex = pastBookings.indexOf(hotelBooking);
                            break;
                        }
                    }
                } else {
                    // An empty past list gets its header first; index 1 is then the end of the
                    // list, right after the header.
                    HotelBooking headerBooking = new HotelBooking();
                    headerBooking.setViewType(1);
                    headerBooking.setHotelName(getResources().getString(R.string.past_bookings));
                    pastBookings.add(0, headerBooking);
                    pastIndex = 1;
                }
                if (pastIndex == -1) {
                    pastBookings.add(currentBookings.get(currentIndex));
                } else {
                    pastBookings.add(pastIndex, currentBookings.get(currentIndex));
                }
                // The insert happens before the removal by index, so the same object ends up in
                // the past list. If only the header is left afterwards, it is removed too, so an
                // empty section shows no title.
                currentBookings.remove(currentIndex);
                if (currentBookings.size() == 1) {
                    currentBookings.remove(0);
                }
                try {
                    notifyDataSetChanged();
                } catch (ArrayIndexOutOfBoundsException exception) {
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with no parent, so the layout_ attributes on the row layouts' root
            // view are not applied.
            if (viewType == TYPE_ITEM) {
                View row = getActivity().getLayoutInflater().inflate(R.layout.hot_row_my_bookings, null);
                return new VHItem(row);
            } else if (viewType == TYPE_HEADER) {
                View row = getActivity().getLayoutInflater().inflate(R.layout.hot_row_my_bookings_header, null);
                return new VHHeader(row);
            }
            // View types come only from getItemViewType, which returns TYPE_HEADER or TYPE_ITEM,
            // so no call from this adapter reaches this throw.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        /**
         * Builds both lists anew from the given list, and adds a header only to a section that is
         * not empty.
         */
        private void setData(ArrayList<HotelBooking> bookingsList) {
            currentBookings = new ArrayList<HotelBooking>();
            pastBookings = new ArrayList<HotelBooking>();

            for (int i = 0; i < bookingsList.size(); i++) {
                // A booking counts as past if its check-in is missing or before today or it is cancelled,
                // even when its dates are still ahead.
                if (bookingsList.get(i).getCheckIn() == null || DateUtils.isBeforeToday(bookingsList.get(i).getCheckIn())|| bookingsList.get(i).isCancelled()) {
                    pastBookings.add(bookingsList.get(i));
                } else {
                    currentBookings.add(bookingsList.get(i));
                }
            }
            if (currentBookings.size() > 0) {
                // Every entry here has a non-null check-in, because the filter above sends null
                // ones to the past list, so the comparator never sees a null. The header is
                // inserted after sorting so it stays first.
                sortListByDateIncreasing((ArrayList<HotelBooking>) currentBookings);

                HotelBooking headerBooking = new HotelBooking();
                headerBooking.setViewType(1);
                headerBooking.setHotelName(getResources().getString(R.string.current_bookings));
                currentBookings.add(0, headerBooking);
            }
            if (pastBookings.size() > 0) {
                HotelBooking headerBooking = new HotelBooking();
                headerBooking.setViewType(1);
                headerBooking.setHotelName(getResources().getString(R.string.past_bookings));
                pastBookings.add(0, headerBooking);
            }
        }

        /**
         * Sorts in place by check-in time, earliest first; for example, 20 Jun then 5 Jun becomes
         * 5 Jun then 20 Jun.
         */
        private void sortListByDateIncreasing(ArrayList<HotelBooking> bookingsList) {
            Collections.sort(bookingsList, new Comparator<HotelBooking>() {
                @Override
                public int compare(HotelBooking lhs, HotelBooking rhs) {
                    return Long.valueOf(lhs.getCheckIn().getTime()).compareTo(Long.valueOf(rhs.getCheckIn().getTime()));
                }

            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            HotelBooking booking = null;
            // Uses the same offset mapping as getItemViewType.
            if (i > currentBookings.size() - 1) {
                booking = pastBookings.get(i - currentBookings.size());
            } else {
                booking = currentBookings.get(i);
            }
            if (holder instanceof VHItem) {
                ((VHItem) holder).tvCheckIn.setText(DateUtils.formatDate(booking.getCheckIn(), "dd MMM") + " - " + DateUtils.formatDate(booking.getCheckOut(),
                        "dd MMM"));
                ((VHItem) holder).tvHotelName.setText(booking.getHotelName());
                ((VHItem) holder).tvGuestDetail.setText(StringUtils.nullToEmpty(booking.getCity()));
                ((VHItem) holder).tvcancel.setTag(null);
                ((VHItem) holder).rlRow.setTag(booking);

                // The cancel view is visible only for cancelled bookings, where it shows the
                // cancelled text on a red background. Upcoming bookings that are not cancelled
                // hide it with GONE; all other rows use INVISIBLE, which keeps its space in the
                // layout.
                if((booking.getCheckIn() != null && !DateUtils.isBeforeToday(booking.getCheckIn())) || booking.isCancelled()){
                    ((VHItem) holder).tvcancel.setVisibility(View.VISIBLE);
                    if (!booking.isCancelled()) {
                        ((VHItem) holder).tvcancel.setVisibility(View.GONE);
                    }else{
                        ((VHItem) holder).tvcancel.setBackgroundColor(Color.parseColor("#EE413B"));
                        ((VHItem) holder).tvcancel.setTextColor(getResources().getColor(R.color.white));
                        ((VHItem) holder).tvcancel.setText(R.string.cancelled);
                    }
                }else{
                    ((VHItem) holder).tvcancel.setVisibility(View.INVISIBLE);
                }

                ImageLoader.load(booking.getHotelThumbImage(), true, getActivity(), false).into(getActivity(), R.drawable.pnr_placeholder_hotel_portrait, ((VHItem) holder).ivHotelThumb);
            } else if (holder instanceof VHHeader) {
                ((VHHeader) holder).tvHeader.setText(booking.getHotelName());
            }
        }

        private void setStayDetails(TextView view, HotelBooking booking) {
            int guestCount = booking.getGuestCount();
            int roomCount = booking.getNumRoom();

            String guestText = guestCount +" "+ new ChoiceFormat(new double[] { 0, ChoiceFormat.nextDouble(1) },
                    new String[] { getString(R.string.guest), getString(R.string.guests) }).format(guestCount);
            String roomText = ", "+roomCount + " " +new ChoiceFormat(new double[] { 0, ChoiceFormat.nextDouble(1) },
                    new String[] { getString(R.string.room), getString(R.string.rooms) }).format(roomCount);

            view.setText(guestText+roomText);
        }


        @Override
        public int getItemCount() {
            // Header rows count as items, so this is the number of bookings plus one for each
            // non-empty section.
            return currentBookings.size() + pastBookings.size();
        }

        @Override
        public int getItemViewType(int position) {
            HotelBooking dataObject;
            if (position > currentBookings.size() - 1) {
                dataObject = pastBookings.get(position - currentBookings.size());
            } else {
                dataObject = currentBookings.get(position);
            }

            // header rows are stored as bookings with view type 1
            if (dataObject.getViewType() == 1) {
                return TYPE_HEADER;
            }
            return TYPE_ITEM;
        }

        /**
         * Holds the row views. Tapping a row sends the booking that onBindViewHolder stored as
         * rlRow's tag to the host through Callbacks.
         */
        class VHItem extends RecyclerView.ViewHolder {
            TextView tvHotelName;
            TextView tvGuestDetail;
            TextView tvCheckIn;
            TextView tvcancel;
            ImageView ivHotelThumb;
            RelativeLayout rlRow;


            public VHItem(View itemView) {
                super(itemView);
                tvHotelName = (TextView) itemView.findViewById(R.id.tv_hotel_name);
                tvGuestDetail = (TextView) itemView.findViewById(R.id.tv_guest_detail);
                tvCheckIn = (TextView) itemView.findViewById(R.id.tv_Checkin_date);
                tvcancel = (TextView) itemView.findViewById(R.id.tv_cancel_booking);
                ivHotelThumb = (ImageView) itemView.findViewById(R.id.iv_hotel_icon);
                rlRow = (RelativeLayout) itemView.findViewById(R.id.rl_row);


                rlRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HotelBooking tag = (HotelBooking) v.getTag();
                        if (mCallbacks != null) {
                            mCallbacks.onBookingClicked(tag);
                        }
                    }
                });

                // Checks connectivity first, then opens the confirmation dialog only when the
                // view's tag holds a booking.
                tvcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            AppUtils.showNoInternetToast(getActivity());
                        } else {
                            HotelBooking tag = (HotelBooking) (v.getTag());
                            if (tag != null) {
                                showDeleteConfirmDialog(tag);
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * The positive answer hands the booking to the cancel loader; the negative button only closes
     * the dialog.
     */
    private void showDeleteConfirmDialog(final HotelBooking booking) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.cancel_booking_confirmation);
        builder.setPositiveButton(R.string.cancel_booking, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_BOOKING, booking);
                // forceLoad is needed because CancelBookingLoader does not override
                // onStartLoading, so the loader would not begin its background work by itself.
                getLoaderManager().restartLoader(ID_LOADER_CANCEL_BOOKING, bundle, mCancelCallbacks).forceLoad();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The loader's result is the booking id returned by the server, or null on any failure.
     */
    private LoaderManager.LoaderCallbacks<String> mCancelCallbacks = new LoaderManager.LoaderCallbacks<String>() {

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            // The progress dialog is indeterminate and opens when the loader is created;
            // onLoadFinished or a finished booking fetch closes it.
            progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.please_wait), true);
            return new CancelBookingLoader(getActivity(), (HotelBooking) args.getSerializable(KEY_BOOKING));
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String bookingId) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On success the booking moves into the past section marked as cancelled; a null id
            // shows a failure toast and leaves the list as it was.
            if (bookingId != null) {
                if (bookingsAdapter != null) {
                    bookingsAdapter.updateBookingState(bookingId, true);
                }
            } else {
                Toast.makeText(getActivity(), R.string.cancellation_failed, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {

        }

    };

    /**
     * Static, so it keeps no reference to the fragment; the booking passed in is its only input.
     */
    private static class CancelBookingLoader extends androidx.loader.content.AsyncTaskLoader<String> {

        private HotelBooking bookingObject;

        public CancelBookingLoader(Context context, HotelBooking bookingObject) {
            super(context);
            this.bookingObject = bookingObject;
        }

        /**
         * Posts productType, bookingId and providerId as JSON to the cancellation URL through
         * CacheManager. Returns the bookingId inside the response's data object, or null when the
         * response is null, has no data key, or the request throws JSONException or IOException.
         */
        @Override
        public String loadInBackground() {
            String cancelBookingUrl = UrlBuilder.getBookingCancellationUrl();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("productType", bookingObject.getProductType());
                jsonObject.put("bookingId", bookingObject.getBookingId());
                jsonObject.put("providerId", bookingObject.getProviderId());
                new StringBuilder().append(TAG).append("Json");
                jsonObject.toString();
                JSONObject cancellationResultObject = CacheManager.getInstance().fetch(JSONObject.class, cancelBookingUrl, CacheManager.Method.POST,
                        jsonObject.toString(), new int[]{1});
                if (cancellationResultObject != null && cancellationResultObject.has("data")) {
                    JSONObject dataObject = JsonUtils.getObject(cancellationResultObject, "data");
                    return JsonUtils.getString(dataObject, "bookingId", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Hosts that do not implement Callbacks are accepted; mCallbacks then stays null and taps are
     * ignored.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        }
    }

    /**
     * Callbacks interface that activities hosting this fragment may implement.
     */
    public interface Callbacks {
        /**
         * Receives the booking stored as the tapped row's tag.
         */
        void onBookingClicked(HotelBooking bookingObject);

        /**
         * Fired by the book-now button in the empty state.
         */
        void onBookNowClicked();
    }

    /**
     * Clearing the reference stops callbacks from reaching an activity the fragment has left.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

}
