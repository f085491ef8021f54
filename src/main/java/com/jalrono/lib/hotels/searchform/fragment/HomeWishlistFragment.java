/*
 * Shows the user's wishlisted hotels as WishlistedHotels entries in a horizontal list and forwards
 * taps, the see-all link and empty states to the host. Loading runs in WishlistedHotelsTask off
 * the main thread. A load starts when the view is created with a logged-in user, on an auth
 * broadcast while logged in, and on each wishlist add or remove broadcast. A result that arrives
 * while the fragment is below STARTED is parked in citySavedHotelsList with wishListUpdateRequired
 * set, and onStart shows it. Both receivers are registered in onViewCreated and unregistered in
 * onDestroyView, which also cancels the current task.
 */
package com.jalrono.lib.hotels.searchform.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.components.helper.RecyclerItemClickSupport;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.WishlistedHotelsHelper;
import com.jalrono.lib.hotels.common.entity.CityWiseWishlistedHotels;
import com.jalrono.lib.hotels.common.entity.WishlistedHotels;
import com.jalrono.lib.hotels.searchform.HomeWishlistAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HomeWishlistFragment extends Fragment {

    public static final String TAG2 = HomeWishlistFragment.class.getCanonicalName();
    public static final String TAG = HomeWishlistFragment.class.getSimpleName();

    private HomeWishlistAdapter adapter;
    private Callback callback;
    /**
     * Holds the most recently started task, which onDestroyView cancels.
     */
    private WishlistedHotelsTask wishlistedHotelsTask;
    /**
     * Set when a load finishes while the fragment is not started. onStart then shows the stored
     * list and clears the flag.
     */
    private AtomicBoolean wishListUpdateRequired = new AtomicBoolean(false);
    /**
     * Backs the adapter and the click handler. showWishlistedHotels, the logout branch and
     * deferred loads replace it rather than mutate it, and it can become null when a load yields a
     * null list.
     */
    private List<WishlistedHotels> citySavedHotelsList;

    public static HomeWishlistFragment newInstance() {
        HomeWishlistFragment fragment = new HomeWishlistFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so the adapter built in onViewCreated has a list before any load.
        citySavedHotelsList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_wishlist,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_htl_home_wishlist_view);
        TextView wishlistSeeAllTxt = (TextView) view.findViewById(R.id.htl_home_wishlist_see_all_txt);

        IntentFilter filter = new IntentFilter("com.jalrono.lib.auth.ACTION_USER_LOGGED_IN");
        filter.addAction("com.jalrono.lib.auth.ACTION_USER_LOGGED_OUT");
        // Auth actions are registered on the activity as regular broadcasts, while wishlist
        // changes below use LocalBroadcastManager; onDestroyView undoes each with the matching
        // manager.
        getActivity().registerReceiver(authStateChangeReceiver, filter);

        IntentFilter wishlistIntentfilter = new IntentFilter("ACTION_HOTEL_UNWISHLIST");
        wishlistIntentfilter.addAction("ACTION_HOTEL_WISHLIST");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(wishListUpdateReceiver, wishlistIntentfilter);

        adapter = new HomeWishlistAdapter(getActivity(), citySavedHotelsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setAdapter(adapter);

        RecyclerItemClickSupport.addTo(recyclerView).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int i, View v) {
                if(callback!=null){
                    callback.onCitySelected(citySavedHotelsList.get(i));
                }
            }
        });

        wishlistSeeAllTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null){
                    callback.onShowAllClicked();
                }
            }
        });

        // Logged-out users never start a task here; the host is told right away that there is
        // nothing to show.
        if (IxiAuth.getInstance().isUserLoggedIn()) {
            loadWishlistedHotels();
        } else {
            if(callback != null) {
                callback.onNoWishlistHotelsFound();
            }
        }
    }

    private void loadWishlistedHotels() {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        wishlistedHotelsTask = new WishlistedHotelsTask(new WishlistedHotelsTask.Callback() {
            @Override
            public void onWishListLoad(Result<CityWiseWishlistedHotels> result) {
                // Only successful results reach this point, because onPostExecute drops failures.
                // If not started, the list is kept and onStart displays it.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    // Clearing the flag keeps onStart from later showing an older parked list over
                    // this newer one.
                    wishListUpdateRequired.set(false);
                    showWishlistedHotels(result.getData().getWishlistedHotels());
                } else {
                    // Defer showing until the fragment starts again
                    citySavedHotelsList = result.getData().getWishlistedHotels();
                    wishListUpdateRequired.set(true);
                }
            }
        });
        // execute runs doInBackground on a background thread and onPostExecute, and so
        // onWishListLoad, on the main thread.
        wishlistedHotelsTask.execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // For example, a wishlist broadcast starts a load, the fragment stops, and the result is
        // parked; on return, onStart shows that list once and resets the flag.
        if (wishListUpdateRequired.get()) {
            wishListUpdateRequired.set(false);
            showWishlistedHotels(citySavedHotelsList);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Replaces citySavedHotelsList even with a null or empty list. Only a non-empty list reaches
     * the adapter and reveals the parent view; otherwise the adapter keeps its old items and the
     * host gets onNoWishlistHotelsFound.
     */
    private void showWishlistedHotels(List<WishlistedHotels> wishlistedHotels) {
        citySavedHotelsList = wishlistedHotels;
        if (citySavedHotelsList != null && !citySavedHotelsList.isEmpty()) {
            adapter.setCitySavedHotelsList(citySavedHotelsList);
            adapter.notifyDataSetChanged();
            ((ViewGroup) getView().getParent()).setVisibility(View.VISIBLE);
        } else {
            if(callback != null){
                callback.onNoWishlistHotelsFound();
            }
        }
    }

    private BroadcastReceiver authStateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Login state is read from IxiAuth when the broadcast arrives rather than from the
            // intent's action, so either auth action leads to the branch for the current state.
            if (IxiAuth.getInstance().isUserLoggedIn()) {
                loadWishlistedHotels();
            } else {
                // Logout clears the adapter to an empty list and tells the host, but leaves the
                // parent's visibility unchanged.
                citySavedHotelsList = new ArrayList<>();
                adapter.setCitySavedHotelsList(citySavedHotelsList);
                adapter.notifyDataSetChanged();
                if(callback != null){
                    callback.onNoWishlistHotelsFound();
                }
            }
        }
    };

    private BroadcastReceiver wishListUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Loads only while the fragment is attached to an activity.
            if (isAdded()) {
                loadWishlistedHotels();
            }
        }
    };

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(authStateChangeReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(wishListUpdateReceiver);
        // cancel(true) may interrupt doInBackground while it runs, and a cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so no result reaches showWishlistedHotels after
        // the view is gone.
        if (wishlistedHotelsTask != null && !wishlistedHotelsTask.isCancelled()) {
            wishlistedHotelsTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Static nested class, so it holds no implicit fragment reference of its own; it reaches the
     * fragment only through the Callback it is given, which here is an anonymous class inside the
     * fragment.
     */
    private static class WishlistedHotelsTask extends AsyncTask<String, Void, Result<CityWiseWishlistedHotels>> {

        private Callback callback;

        public interface Callback {

            void onWishListLoad(Result<CityWiseWishlistedHotels> result);
        }

        public WishlistedHotelsTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected Result<CityWiseWishlistedHotels> doInBackground(String... params) {
            try {
                // Any exception from the helper is printed and replaced by a failure Result
                // carrying a new, empty Exception, so the original cause does not travel past this
                // method.
                return new Result<>(WishlistedHotelsHelper.getCityWiseWishlistedHotels());
            } catch (Exception e) {
                e.printStackTrace();
                return new Result<>(new Exception());
            }
        }

        @Override
        protected void onPostExecute(Result<CityWiseWishlistedHotels> result) {
            // A failed load or a missing callback ends here, and the host is told nothing about
            // the failure.
            if (result.isSuccess() && callback != null) {
                callback.onWishListLoad(result);
            }
        }
    }

    /**
     * Host-side hooks for the see-all link, a tapped entry, and the empty or logged-out state.
     */
    public interface Callback{
        void onShowAllClicked();
        void onCitySelected(WishlistedHotels citySelected);
        void onNoWishlistHotelsFound();
    }
}
