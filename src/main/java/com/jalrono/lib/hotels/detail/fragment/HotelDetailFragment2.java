package com.jalrono.lib.hotels.detail.fragment;

import com.jalrono.lib.components.fragment.BaseFragment;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.RedirectionParams;
import com.jalrono.lib.hotels.common.entity.RoomPrice;
import com.jalrono.lib.hotels.detail.HotelRedirectionHelper;
import com.jalrono.lib.hotels.detail.ui.HotelDetailPagerAdapter;
import com.jalrono.lib.hotels.searchform.fragment.HotelSearchFormModifyFragment;
import com.jalrono.lib.hotels.searchresults.framework.fragment.SingleHotelSearchWorkerFragment;
import com.jalrono.lib.hotels.searchresults.framework.loader.WishlistHotelLoader;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

/**
 * Shows one hotel's details as tabbed pages under a toolbar. It is also the callback target for
 * the deals and overview pages, so their requests switch tabs, start redirections or reopen the
 * search form from here.
 */
public class HotelDetailFragment2 extends BaseFragment implements HotelDealsFragment.Callback,
        HotelOverviewFragment.Callback {

    public static final String TAG2 = HotelDetailFragment2.class.getCanonicalName();

    public static final String KEY_HOTEL_SEARCH_REQUEST = "KEY_HOTEL_SEARCH_REQUEST";

    public static final String KEY_HOTEL = "KEY_HOTEL";

    public static final String KEY_MODE = "KEY_MODE";

    private static final String DATE_FORMAT = "dd MMM";

    private static final int MENU_ITEM_SHARE_ID = 1;

    private static final int MENU_ITEM_WISH_LIST_ID = 2;

    private static final int LOADER_WISH_LIST_HOTEL_ID = 6;

    public interface Callback {
        void onHotelWishListed(Hotel hotel);

        void onOpenSimilarHotel(HotelSearchRequest request);
    }

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private Toolbar toolbar;

    private TextView tvToolbarTitle;

    private TextView tvToolbarDates;

    private AVLoadingIndicatorView avLoadingIndicatorView;

    private HotelDetailPagerAdapter hotelDetailPagerAdapter;

    private HotelSearchRequest hotelSearchRequest;

    private Hotel hotel;

    private Callback callback;

    /**
     * Only the search request is stored. KEY_HOTEL is read in onCreate, but this factory never
     * sets it.
     */
    public static HotelDetailFragment2 newInstance(HotelSearchRequest hotelSearchRequest) {
        HotelDetailFragment2 hotelDetailFragment = new HotelDetailFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_HOTEL_SEARCH_REQUEST, hotelSearchRequest);
        hotelDetailFragment.setArguments(bundle);
        return hotelDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null unless the caller put a Hotel under KEY_HOTEL. A null hotel makes the first search
        // result build the pager.
        hotel = (Hotel) (getArguments().getSerializable(KEY_HOTEL));
        hotelSearchRequest = (HotelSearchRequest) (getArguments()
                .getSerializable(KEY_HOTEL_SEARCH_REQUEST));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hot_fragment_hotel_detail_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (TabLayout) view.findViewById(R.id.tl_hotel_detail_sections);
        viewPager = (ViewPager) view.findViewById(R.id.vp_hotel_detail);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tvToolbarTitle = (TextView) view.findViewById(R.id.tv_toolbar_title);
        tvToolbarDates = (TextView) view.findViewById(R.id.tv_toolbar_dates);

        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avl_progress_bar);

        setupToolbar();

        // The worker is added with commit(), which runs later on the main thread. So showLoader
        // takes effect before any search callback can hide it again.
        loadHotel(hotelSearchRequest);
        showLoader();

        view.findViewById(R.id.ll_toolbar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openModifySearchFragment();
            }
        });
    }

    public void showLoader() {
        avLoadingIndicatorView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    public void hideLoader() {
        avLoadingIndicatorView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    private void loadHotel(HotelSearchRequest hotelSearchRequest) {

        // Any earlier worker under the same tag is removed first, so only the latest search
        // reports back. Both commits run in the order they were made.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(
                SingleHotelSearchWorkerFragment.TAG2);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }

        SingleHotelSearchWorkerFragment singleHotelSearchWorkerFragment = SingleHotelSearchWorkerFragment
                .newInstance(hotelSearchRequest);
        singleHotelSearchWorkerFragment
                .setCallbacks(new SingleHotelSearchWorkerFragment.Callbacks() {
                    @Override
                    public void onSearchStarted(Hotel hotel) {
                        // With a hotel already held, the existing pager is told a new search
                        // started and only the toolbar is refreshed. Otherwise the pager is built
                        // from this first result.
                        if (HotelDetailFragment2.this.hotel != null) {
                            hotelDetailPagerAdapter.onSearchStarted();
                            refreshUiWithHotel(hotel);
                        } else {
                            setupUiWithHotel(hotel);
                        }
                        hideLoader();

                        // Assigned after the branch because the branch tests the previous value.
                        HotelDetailFragment2.this.hotel = hotel;
                    }

                    @Override
                    public void onProvidersReceived(List<Provider> providers) {
                        // Relies on onSearchStarted having stored the hotel first. Providers
                        // arriving before it would hit a null hotel.
                        HotelDetailFragment2.this.hotel.setProviders(providers);
                        if (hotelDetailPagerAdapter != null) {
                            hotelDetailPagerAdapter.updateProviders(providers);
                        }
                    }

                    @Override
                    public void onSearchComplete() {
                        if (hotelDetailPagerAdapter != null) {
                            hotelDetailPagerAdapter.onSearchComplete();
                        }
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(getActivity(), getString(R.string.hotel_error_try_again_msg),
                                Toast.LENGTH_SHORT).show();
                        // Any search failure closes the whole activity, not just this screen.
                        getActivity().finish();
                    }
                });
        getChildFragmentManager().beginTransaction()
                .add(singleHotelSearchWorkerFragment, SingleHotelSearchWorkerFragment.TAG2)
                .commit();
    }

    /**
     * The title comes from the search request here, not from the hotel. If the request has no
     * name, the current title is kept.
     */
    private void refreshUiWithHotel(Hotel hotel) {
        setWishListMenuIcon(hotel.isWishlisted());
        setToolbarHotelNameAndDate();
    }

    /**
     * Runs once per pager. The final hotel parameter is captured by the menu listener, so wishlist
     * clicks send this instance even after later searches replace the field.
     */
    private void setupUiWithHotel(final Hotel hotel) {
        setWishListMenuIcon(hotel.isWishlisted());
        tvToolbarTitle.setText(hotel.getName());
        hotelDetailPagerAdapter = new HotelDetailPagerAdapter(getChildFragmentManager(),
                getContext(), hotel, hotelSearchRequest, this, this);

        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setAdapter(hotelDetailPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // Keeps pages up to two away alive, so from the first tab both the reviews (1) and deals
        // (2) pages stay created.
        viewPager.setOffscreenPageLimit(2);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean returnValue = true;
                // With no network, every menu click only shows a message and still reports the
                // click as handled.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    FeedbackUtils.showNoNetworkMessage(getActivity());
                } else {
                    switch (menuItem.getItemId()) {
                        // Share has no action and the item is added hidden.
                        case MENU_ITEM_SHARE_ID:

                            break;
                        case MENU_ITEM_WISH_LIST_ID:
                            // restartLoader drops any earlier wishlist load with the same id.
                            // forceLoad makes it run even though the loader may already hold a
                            // result.
                            if (IxiAuth.getInstance().isLoggedIn()) {
                                Bundle b = new Bundle();
                                b.putSerializable(KEY_HOTEL, hotel);
                                getActivity()
                                        .getSupportLoaderManager()
                                        .restartLoader(LOADER_WISH_LIST_HOTEL_ID, b,
                                                wishListHotelCallbacks).forceLoad();
                            } else {
                                // After a successful login the same wishlist load is started.
                                // Login errors and cancels do nothing.
                                IxiAuth.getInstance().login(getActivity(),
                                        getString(R.string.hot_login_to_save),
                                        new BaseLazyLoginFragment.Callbacks() {
                                            @Override
                                            public void onLoginSuccessFull() {
                                                Bundle b = new Bundle();
                                                b.putSerializable(KEY_HOTEL, hotel);
                                                getActivity()
                                                        .getSupportLoaderManager()
                                                        .restartLoader(LOADER_WISH_LIST_HOTEL_ID, b,
                                                                wishListHotelCallbacks).forceLoad();
                                            }

                                            @Override
                                            public void onLoginError() {
                                            }

                                            @Override
                                            public void onLoginCancelled() {
                                            }
                                        });
                            }
                            break;
                        default:
                            // Unknown ids return false so other handlers can take the click.
                            returnValue = false;
                            break;
                    }
                }
                return returnValue;
            }
        });
    }

    private void setupToolbar() {
        // Runs before any hotel is known, so the title and dates come only from the search
        // request.
        setToolbarHotelNameAndDate();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Order values 1 and 2 keep share ahead of the wishlist item whenever share is shown.
        toolbar.getMenu()
                .add(Menu.NONE, MENU_ITEM_SHARE_ID, 1, R.string.share)
                .setIcon(R.drawable.hot_ic_share).setVisible(false)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        toolbar.getMenu()
                .add(Menu.NONE, MENU_ITEM_WISH_LIST_ID, 2, R.string.hot_save)
                .setIcon(R.drawable.hot_ic_unwishlisted_hotel)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    private void setToolbarHotelNameAndDate() {

        // Setting name
        if (hotelSearchRequest.getHotelName() != null) {
            tvToolbarTitle.setText(hotelSearchRequest.getHotelName());
        }

        // Setting dates
        String checkInText = DateFormatter.formatDate(hotelSearchRequest.getCheckInDate(),
                DATE_FORMAT);
        String checkOutText = DateFormatter.formatDate(hotelSearchRequest.getCheckOutDate(),
                DATE_FORMAT);
        // With the "dd MMM" pattern this gives, for example, "12 Mar - 14 Mar".
        String datesString = checkInText + " - " + checkOutText;
        tvToolbarDates.setText(datesString);

    }

    private LoaderManager.LoaderCallbacks<Boolean> wishListHotelCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {

        @Override
        public Loader<Boolean> onCreateLoader(int phase, Bundle args) {
            return new WishlistHotelLoader(getActivity(), (Hotel) args.getSerializable(KEY_HOTEL));
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean status) {
            // Turns the wishlist item back on, whatever the result.
            toolbar.getMenu().findItem(MENU_ITEM_WISH_LIST_ID).setEnabled(true);
            // A null status would throw when unboxed here.
            if (!status) {
                Toast.makeText(getActivity(), getString(R.string.hot_please_try_again),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The icon follows the field hotel's flag after the load, not the hotel that was
                // sent to the loader.
                setWishListMenuIcon(hotel.isWishlisted());
                if (callback != null) {
                    callback.onHotelWishListed(hotel);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    };

    private void setWishListMenuIcon(boolean isWishListed) {
        if (isWishListed) {
            toolbar.getMenu().findItem(MENU_ITEM_WISH_LIST_ID)
                    .setIcon(R.drawable.hot_ic_wishlisted_hotel)
            ;
        } else {
            toolbar.getMenu().findItem(MENU_ITEM_WISH_LIST_ID)
                    .setIcon(R.drawable.hot_ic_unwishlisted_hotel);
        }
    }

    @Override
    public void onProviderSelected(final Provider provider, final RoomPrice roomPrice) {

        HotelRedirectionHelper.requestRedirectionParams(getActivity(), hotelSearchRequest, hotel,
                provider, roomPrice, new HotelRedirectionHelper.Callbacks() {
                    @Override
                    public void onRedirectionParamsReceived(HotelSearchRequest hotelSearchRequest,
                            Hotel hotel, Provider provider, RoomPrice roomPrice,
                            RedirectionParams redirectionParams) {
                        // Only APP redirection opens another app. Every other type goes to the web
                        // flow.
                        if (provider.getRedirectionType() == Provider.RedirectionType.APP) {
                            HotelRedirectionHelper.launchAppRedirection(getActivity(),
                                    hotelSearchRequest, hotel, provider, roomPrice,
                                    redirectionParams);
                        } else {
                            HotelRedirectionHelper.launchWebRedirection(getActivity(),
                                    hotelSearchRequest, hotel, provider, roomPrice,
                                    redirectionParams);
                        }
                    }
                });

    }

    @Override
    public void onOpenDeals(boolean animate) {
        // Index 2 is the deals tab. This depends on the page order of HotelDetailPagerAdapter.
        viewPager.setCurrentItem(2, animate);
    }

    @Override
    public void onOpenReviews() {
        // Index 1 is the reviews tab, by the same page order.
        viewPager.setCurrentItem(1, true);
    }

    @Override
    public void onSearchModifyRequested() {
        openModifySearchFragment();
    }

    @Override
    public void onModifySearch() {
        openModifySearchFragment();
    }

    @Override
    public void onOpenNewHotel(HotelSearchRequest hotelSearchRequest) {
        if (callback != null) {
            callback.onOpenSimilarHotel(hotelSearchRequest);
        }
    }

    /**
     * The form is laid over the activity's content view and put on the back stack, so Back removes
     * it. Near-me and city searches from it are ignored.
     */
    private void openModifySearchFragment() {
        HotelSearchFormModifyFragment hotelSearchFormModifyFragment = HotelSearchFormModifyFragment
                .newInstance(hotelSearchRequest, false, false, false);

        hotelSearchFormModifyFragment
                .setCallback(new HotelSearchFormModifyFragment.Callback() {
                    @Override
                    public void onNearMeSearchRequested(HotelSearchRequest hotelSearchRequest) {
                    }

                    @Override
                    public void onHotelSearchRequested(HotelSearchRequest hotelSearchRequest) {
                        // The new request is stored before reloading, so the toolbar, pager and
                        // later redirections all use it.
                        HotelDetailFragment2.this.hotelSearchRequest = hotelSearchRequest;
                        loadHotel(HotelDetailFragment2.this.hotelSearchRequest);
                    }

                    @Override
                    public void onCitySearchRequested(HotelSearchRequest hotelSearchRequest) {
                    }
                });
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top, R.anim.slide_in_top,
                        R.anim.slide_out_top)
                .add(android.R.id.content, hotelSearchFormModifyFragment,
                        HotelSearchFormModifyFragment.TAG2)
                .addToBackStack(HotelSearchFormModifyFragment.TAG2).commit();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
