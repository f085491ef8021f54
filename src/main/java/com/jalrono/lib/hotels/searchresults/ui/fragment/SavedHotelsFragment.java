/*
 * Shows the saved hotels of one city, passed in through the arguments, and lets the user open,
 * unsave or share each one. The city entry is read in onCreate. onViewCreated builds the list and
 * registers a local broadcast receiver, which onDestroyView unregisters. Removing a hotel, whether
 * from that broadcast or from a successful save-loader result, goes through updateSaveHotelStatus.
 * That method updates the list, shows the placeholder once the city has no hotels and sets the
 * activity result to the updated entry. Sharing builds a Branch short link and hands the text to
 * ShareHelper while a wait dialog shows.
 */
package com.jalrono.lib.hotels.searchresults.ui.fragment;

import com.jalrono.lib.utils.GeoUtils;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.lib.components.helper.ShareHelper;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.SavedHotelByCity;
import com.jalrono.lib.hotels.searchresults.framework.loader.SaveHotelLoader;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.text.DecimalFormat;
import java.util.List;

public class SavedHotelsFragment extends Fragment {

    public static final String TAG = SavedHotelsFragment.class.getSimpleName();
    public static final String TAG2 = SavedHotelsFragment.class.getCanonicalName();

    /**
     * Argument key for the city entry; updateSaveHotelStatus uses the same key for the activity
     * result.
     */
    public static final String KEY_SAVED_HOTEL_BY_CITY = "KEY_SAVED_HOTEL_BY_CITY";
    private static final int ID_LOADER = 1;

    /**
     * Key for the Hotel, used both in the broadcast extras and in the save loader's arguments.
     */
    private static final String KEY_HOTEL = "KEY_HOTEL";

    private ProgressDialog progressDialog;
    private LinearLayout llPlaceholder;
    private Callbacks callback;
    private SavedHotelAdapter adapter;
    private ListView lvSavedHotels;

    private SavedHotelByCity savedHotelByCity;

    public interface Callbacks {

        void onHotelClick(Hotel hotel);
    }

    public SavedHotelsFragment() {
    }

    /**
     * The city entry must be non-null, because setUpViews reads its hotel list.
     */
    public static SavedHotelsFragment newInstance(SavedHotelByCity savedHotelByCity) {
        SavedHotelsFragment fragment = new SavedHotelsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SAVED_HOTEL_BY_CITY, savedHotelByCity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // setUpViews needs this entry, so the fragment has to be created through newInstance,
            // which is what supplies it.
            savedHotelByCity = (SavedHotelByCity) getArguments().getSerializable(KEY_SAVED_HOTEL_BY_CITY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.hot_fragment_saved_hotel, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        llPlaceholder = (LinearLayout) view.findViewById(R.id.ll_placeholder);
        lvSavedHotels = (ListView) view.findViewById(R.id.lv_saved_hotels);

        lvSavedHotels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is set whenever the city has hotels; with none, the list is hidden
                // behind the placeholder, so no tap reaches here.
                Hotel hotel = adapter.getItem(position);
                if (callback != null) {
                    callback.onHotelClick(hotel);
                }
            }
        });

        // Registered here and unregistered in onDestroyView, so the receiver lives only as long as
        // the view it updates.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(savedHotelStatusReceiver, new IntentFilter("ACTION_HOTEL_UNSAVED"));

        setUpViews();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(savedHotelStatusReceiver);
        super.onDestroyView();
    }

    private BroadcastReceiver savedHotelStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry the unsaved Hotel under KEY_HOTEL.
            Bundle extras = intent.getExtras();
            Hotel hotel = (Hotel) extras.getSerializable(KEY_HOTEL);
            updateSaveHotelStatus(hotel);
        }
    };

    private void setUpViews() {
        // A city with no hotels shows the placeholder instead of an empty list. The adapter gets
        // the city's coordinates so it can measure each hotel's distance from them.
        if (!savedHotelByCity.getHotelList().isEmpty()) {
            adapter = new SavedHotelAdapter(getActivity(), savedHotelByCity.getHotelList(),
                    savedHotelByCity.getCityLatitude(), savedHotelByCity.getCityLongitude());
            lvSavedHotels.setAdapter(adapter);
        } else {
            showPlaceholder();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without Callbacks fails here at attach time.
        if (context instanceof Callbacks) {
            callback = (Callbacks) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Uses the given context, which the adapter passes as its own. Each call replaces the field,
     * and hideProgressDialog dismisses only the latest dialog.
     */
    private void showProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.hot_all_please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showPlaceholder() {
        llPlaceholder.setVisibility(View.VISIBLE);
        lvSavedHotels.setVisibility(View.GONE);
    }

    /**
     * ArrayAdapter.remove matches by equals, so the row removed is the one whose hotel equals the
     * given one. The placeholder check reads the city entry's hotel list. The entry is then set as
     * the activity result under KEY_SAVED_HOTEL_BY_CITY with RESULT_OK, so the activity that
     * started this one receives it when it finishes.
     */
    private void updateSaveHotelStatus(Hotel hotel) {
        if (adapter != null) {
            adapter.remove(hotel);
        }
        if (savedHotelByCity.getHotelList().isEmpty()) {
            showPlaceholder();
        }
        Intent intent = new Intent();
        intent.putExtra(KEY_SAVED_HOTEL_BY_CITY, savedHotelByCity);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Runs the save loader for one hotel. The callbacks capture the hotel directly, while the
     * loader reads it back from the args bundle.
     */
    private void saveHotel(final Hotel hotel) {
        LoaderManager.LoaderCallbacks<Boolean> loaderCallbacks
                = new LoaderManager.LoaderCallbacks<Boolean>() {
            @Override
            public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                return new SaveHotelLoader(getActivity(), (Hotel) args.getSerializable(KEY_HOTEL));
            }

            @Override
            public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
                // A TRUE result removes the row through updateSaveHotelStatus. Any other outcome,
                // including null, redraws the rows, and because getView sets the save icon visible
                // again, the icon hidden by the tap comes back.
                if (Boolean.TRUE.equals(data)) {
                    updateSaveHotelStatus(hotel);
                } else if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoaderReset(Loader<Boolean> loader) {
            }
        };

        Bundle args = new Bundle();
        args.putSerializable(KEY_HOTEL, hotel);
        // restartLoader on the single ID replaces any pending request, so only the latest tap's
        // callbacks receive a result; forceLoad starts it at once.
        getLoaderManager().restartLoader(ID_LOADER, args, loaderCallbacks).forceLoad();
    }

    /**
     * Inner rather than static, because rows call the fragment's getString, saveHotel and progress
     * dialog methods.
     */
    private class SavedHotelAdapter extends ArrayAdapter<Hotel> {

        private double cityLat;
        private double cityLon;
        /**
         * Read once when the adapter is made, so every row uses the currency that was current at
         * that moment.
         */
        private String currencySymbol;
        private Context context;

        public SavedHotelAdapter(Context context, List<Hotel> objects, double cityLat,
                double cityLon) {
            super(context, 0, objects);
            this.context = context;
            this.cityLat = cityLat;
            this.cityLon = cityLon;
            this.currencySymbol = CurrencyConverter.getInstance().getCurrentCurrencySymbol();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.hot_row_hotel_list, null);
            }

            // Hides row parts that do not apply to saved hotels; they are set again on each bind
            // because rows are recycled.
            view.findViewById(R.id.tv_ltc).setVisibility(View.GONE);
            view.findViewById(R.id.iv_ixibook_icon).setVisibility(View.GONE);
            // These saved hotels carry no room prices, so no offers.
            view.findViewById(R.id.ll_hotel_offers_container).setVisibility(View.GONE);

            final Hotel hotel = getItem(position);

            ImageView hotelIcon = (ImageView) view.findViewById(R.id.iv_hotel_image);
            Picasso.with(context)
                    .load(ImageUtils.getEntityImageUrl(hotel.getMId(), ImageUtils.Transform.LARGE))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape).into(hotelIcon);

            TextView tvHotelName = (TextView) view.findViewById(R.id.tv_hotel_name);
            tvHotelName.setText(hotel.getName());

            TextView tvHotelLoc = (TextView) view.findViewById(R.id.tv_hotel_location);
            // A zero in any of the four coordinates counts as unknown and hides the distance.
            // Otherwise the distance from the city point to the hotel is formatted with its unit
            // into hot_distance_from.
            if (!(cityLat == 0) && !(cityLon == 0) && !(hotel.getLatitude() == 0) && !(
                    hotel.getLongitude() == 0)) {
                tvHotelLoc.setVisibility(View.VISIBLE);
                double distFromHotelAndUser = GeoUtils.getInstance(context)
                        .getDistance(cityLat, cityLon, hotel.getLatitude(),
                                hotel.getLongitude());

                tvHotelLoc.setText(String.format(getString(R.string.hot_distance_from),
                        GeoUtils.getInstance(context).formatDistance(distFromHotelAndUser),
                        GeoUtils.getInstance(context).getDistanceUnit()));
            } else {
                tvHotelLoc.setVisibility(View.GONE);
            }

            TextView tvTrustScore = (TextView) view.findViewById(R.id.tv_trust_score);
            // The score is shown on a five-point scale: a raw 86 becomes 86 / 20 = 4.3, and a raw
            // 100 gives 5.0. A missing or zero score hides the view.
            if (hotel.getTrustYouScore() != null && hotel.getTrustYouScore() > 0) {
                tvTrustScore.setVisibility(View.VISIBLE);
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");
                Double score = hotel.getTrustYouScore().doubleValue() / 20;
                String trustYouScore = String.valueOf(decimalFormat.format(score));
                tvTrustScore.setText(trustYouScore);
                if (StringUtils.isNotEmpty(hotel.getTrustYouColor())) {
                    // A color string that Color.parseColor cannot read throws
                    // IllegalArgumentException. The exception is logged and the background is left
                    // unchanged.
                    try {
                        tvTrustScore.setBackgroundColor(Color.parseColor(hotel.getTrustYouColor()));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                tvTrustScore.setVisibility(View.GONE);
            }

            ImageView ivStarRating = (ImageView) view.findViewById(R.id.iv_start_rating);
            // The star rating is used as the level of the image's drawable.
            ivStarRating.setImageLevel(hotel.getStarRating());

            TextView tvPrice = (TextView) view.findViewById(R.id.tv_hotel_price);
            TextView tvCurrency = (TextView) view.findViewById(R.id.tv_currency);

            final ImageView ivSaveHotels = (ImageView) view.findViewById(R.id.iv_saved_hotel);
            ivSaveHotels.setVisibility(View.VISIBLE);
            // The icon is hidden at once so the tap shows immediately; saveHotel then either
            // removes the row or redraws it with the icon visible again.
            ivSaveHotels.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivSaveHotels.setVisibility(View.GONE);
                    saveHotel(hotel);
                }
            });

            // A price of zero or less clears both the price and currency fields.
            if (hotel.getMinPrice() > 0) {
                tvPrice.setText(String.valueOf(hotel.getMinPrice()));
                tvCurrency.setText(currencySymbol);
            } else {
                tvPrice.setText("");
                tvCurrency.setText("");
            }

            ImageView ivShareHotels = (ImageView) view.findViewById(R.id.iv_share_hotel);
            ivShareHotels.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProgressDialog(context);
                    // The link path is a fixed host followed by the hotel's URL path. The message
                    // is the word from, then the currency symbol and the minimum price, with no
                    // space between symbol and price.
                    String path = "www.hotelsite.example" + hotel.getUrl();
                    String message =
                            "from " + currencySymbol + String.valueOf(hotel.getMinPrice());
                    BranchUniversalObject buo = new BranchUniversalObject()
                            .setContentImageUrl(ImageUtils.getEntityImageUrl(hotel.getMId(),
                                    ImageUtils.Transform.LARGE))
                            .setTitle(hotel.getName())
                            .setContentDescription(message);
                    LinkProperties linkProperties = new LinkProperties()
                            .setChannel("sharing")
                            .addControlParameter("$deeplink_path", path)
                            .addControlParameter("$deeplink_title", hotel.getName())
                            .addControlParameter("$desktop_url", path);

                    // Link creation is asynchronous. Only a link created without error is shared,
                    // with a line pointing to it appended to the message, and the wait dialog is
                    // dismissed either way.
                    buo.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
                        @Override
                        public void onLinkCreate(String url, BranchError error) {
                            if (error == null) {
                                url = "\n To view more details, go to\n " + url;
                                ShareHelper shareHelper = new ShareHelper(context.getResources(),
                                        context.getPackageManager(), context);
                                shareHelper.shareText(message + url, hotel.getName());
                            }
                            hideProgressDialog();
                        }
                    });
                }
            });

            return view;
        }
    }
}
