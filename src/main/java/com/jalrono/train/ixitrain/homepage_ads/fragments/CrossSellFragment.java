/*
 * Builds the homepage cross-sell section: a vertical container fills with one child fragment per
 * ad category returned by a loader, and the fragment type is chosen by the category's size. The
 * last known user city, kept in default shared preferences, is passed to the loader. At the same
 * time a device location is reverse-geocoded in a background task and its locality is saved under
 * the same key, so a newer city only reaches loads started by later view creations. Each view
 * creation first clears earlier child fragments and then restarts the loader.
 */
package com.jalrono.train.ixitrain.homepage_ads.fragments;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalrono.lib.utils.PlayServicesUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.homepage_ads.HomepageCategory;
import com.jalrono.train.ixitrain.homepage_ads.loader.HomepageCategoryLoader;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.io.IOException;
import java.util.List;

public class CrossSellFragment extends Fragment {

    public static final String TAG = CrossSellFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = CrossSellFragment.class.getCanonicalName();

    public static CrossSellFragment newInstance() {
        return new CrossSellFragment();
    }

    public CrossSellFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent. The root must be a LinearLayout because addCategoryFragments
        // casts getView() to one and appends frames to it.
        LinearLayout view = (LinearLayout) inflater.inflate(
                R.layout.fragment_train_home_page_cross_sell_container, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Category fragments kept from an earlier view refer to frames that no longer exist.
        // The loader below adds fresh ones.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment child : getChildFragmentManager().getFragments()) {
            transaction.remove(child);
        }
        // commitNow applies the removals synchronously, so they are finished before the loader
        // callback queues fresh adds with ordinary commits.
        transaction.commitNow();
        Bundle bundle = new Bundle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The city is put only when one is saved; otherwise onCreateLoader gets null from
        // args.getString.
        if (prefs.contains("PREF_USER_CITY")) {
            bundle.putString("PREF_USER_CITY", prefs.getString("PREF_USER_CITY", null));
        }
        // restartLoader discards any earlier loader with id 10 so the new city argument is used,
        // and forceLoad starts loading at once.
        getLoaderManager().restartLoader(10, bundle, categoriesCallback)
                .forceLoad();

        // Get city name
        PlayServicesUtils.getInstance(getActivity())
                .fetchLocation(new PlayServicesUtils.LocationCallback() {

                    @Override
                    public void onLocationReceived(final Location location) {
                        // Geocoder lookups block on I/O, so the lookup runs in a background task.
                        new AsyncTask<Location, Void, Void>() {

                            @Override
                            protected Void doInBackground(Location... params) {
                                try {
                                    Geocoder gcd = new Geocoder(getActivity());
                                    // Asks for at most one address; only its locality is used.
                                    List<Address> addressList = gcd.getFromLocation(
                                            location.getLatitude(), location.getLongitude(),
                                            1);
                                    if (addressList != null && !addressList.isEmpty()) {
                                        Address address = addressList.get(0);
                                        address.getLocality();
                                        // An empty locality leaves the stored city unchanged.
                                        // commit writes synchronously, which is acceptable here
                                        // because this runs off the main thread.
                                        if (StringUtils.isNotEmpty(address.getLocality())) {
                                            prefs.edit().putString("PREF_USER_CITY",
                                                    address.getLocality()).commit();
                                        }
                                    }

                                } catch (IOException e) {
                                    // Any lookup failure is only logged, and the saved city stays
                                    // as it was.
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.execute(location);

                    }

                    // Neither callback acts, so without a location the loader sees only the city
                    // already in preferences, if any.
                    @Override
                    public void onLocationRequested() {
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    /**
     * Called from the loader callback, possibly after the view is gone, hence the null check; an
     * empty or null list adds nothing.
     */
    private void addCategoryFragments(List<HomepageCategory> listHomepageAdCategories) {
        LinearLayout view = (LinearLayout) getView();
        if (view == null) {
            return;
        }

        if (listHomepageAdCategories == null || listHomepageAdCategories.isEmpty()) {
            return;
        }

        for (int i = 0; i < listHomepageAdCategories.size(); i++) {
            // Each category gets its own frame, appended in list order, so categories appear top
            // to bottom in the order the loader returned them.
            FrameLayout frameLayout = new FrameLayout(getActivity());
            // View.generateViewId exists only from API 17, so older devices take ids from the
            // app's own sequence. Ids must be unique within the container so that each fragment
            // add targets the right frame.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                frameLayout.setId(AppUtils.nextSequenceId());
            } else {
                frameLayout.setId(View.generateViewId());
            }
            view.addView(frameLayout);
            HomepageCategory category = listHomepageAdCategories.get(i);
            // Size values map to fragment types, and a size matching none of the four leaves its
            // frame empty. Each add is a separate asynchronous commit into its frame's id.
            if (category.getSize() == HomepageCategory.CategorySizeType.TWO_PLUS_COLUMN.getValue()) {
                TwoPlusColumnAdFragment twoPlusColumnCategoryAdLayout
                        = TwoPlusColumnAdFragment.newInstance(category);
                getChildFragmentManager().beginTransaction().add(frameLayout.getId(),
                        twoPlusColumnCategoryAdLayout).commit();
            } else if (category.getSize() == HomepageCategory.CategorySizeType.TWO_COLUMN
                    .getValue()) {
                TwoColumnAdFragment twoColumnCategoryAdLayout
                        = TwoColumnAdFragment.newInstance(category);
                getChildFragmentManager().beginTransaction().add(frameLayout.getId(),
                        twoColumnCategoryAdLayout).commit();
            } else if (category.getSize() == HomepageCategory.CategorySizeType.ONE_COLUMN_SMALL
                    .getValue()) {
                OneColumnSmallFragment oneColumnSmallCategoryAdLayout
                        = OneColumnSmallFragment.newInstance(category);
                getChildFragmentManager().beginTransaction().add(frameLayout.getId(),
                        oneColumnSmallCategoryAdLayout).commit();
            } else if (category.getSize() == HomepageCategory.CategorySizeType.ONE_COLUMN_LARGE
                    .getValue()) {
                OneColumnLargeFragment oneColumnLargeCategoryAdLayoutFragment
                        = OneColumnLargeFragment.newInstance(category);
                getChildFragmentManager().beginTransaction().add(frameLayout.getId(),
                        oneColumnLargeCategoryAdLayoutFragment).commit();
            }
        }
    }

    /**
     * Shared by every restart of loader 10; it reaches the fragment through getActivity and
     * addCategoryFragments.
     */
    private LoaderManager.LoaderCallbacks<List<HomepageCategory>> categoriesCallback
            = new LoaderManager.LoaderCallbacks<List<HomepageCategory>>() {

        @Override
        public Loader<List<HomepageCategory>> onCreateLoader(
                int id, Bundle args) {

            // args is the bundle built in onViewCreated, so the city may be null.
            return new HomepageCategoryLoader(getActivity(),
                    args.getString("PREF_USER_CITY"));
        }

        @Override
        public void onLoaderReset(Loader<List<HomepageCategory>> loader) {

        }

        @Override
        public void onLoadFinished(Loader<List<HomepageCategory>> loader,
                List<HomepageCategory> data) {
            deliverCategories(loader, data);
        }

        // A null result adds nothing. A non-null list, even an empty one, goes on to
        // addCategoryFragments, which ignores empty lists.
        public void deliverCategories(Loader<List<HomepageCategory>> loader,
                List<HomepageCategory> data) {

            if (data != null) {

                new StringBuilder().append("onLoadFinished HomePageAds: ").append(data.size())
                        .toString();
                addCategoryFragments(data);

            }

        }
    };

}
