/*
 * Shows the user's wishlisted hotels grouped by city in a list. An AsyncTaskLoader calls
 * WishlistedHotelsHelper off the main thread and wraps the outcome in a Result. The loader
 * callbacks show a progress indicator while loading and then do one of three things: bind an
 * Adapter over the returned list, show the placeholder when that list is null or empty, or toast
 * and finish the host activity on failure. The host activity must implement Callbacks, and tapping
 * a row hands that city's WishlistedHotels to it. refresh lets the host replace or drop a single
 * city's entry after the wishlist changes.
 */
package com.jalrono.lib.hotels.searchresults.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.WishlistedHotelsHelper;
import com.jalrono.lib.hotels.common.entity.CityWiseWishlistedHotels;
import com.jalrono.lib.hotels.common.entity.WishlistedHotels;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CityWiseWishlistedHotelsFragment extends Fragment {

    public static final String TAG = CityWiseWishlistedHotelsFragment.class.getSimpleName();

    public static final String TAG2 = CityWiseWishlistedHotelsFragment.class.getCanonicalName();

    /**
     * Loader id passed to restartLoader; it only has to be unique within this fragment's
     * LoaderManager.
     */
    private static final int ID_SAVED_HOTEL_LOADER = 1;

    private Callbacks callbacks;

    private LinearLayout llPlaceholder;

    private ListView lvSavedHotels;

    private Adapter adapter;

    /**
     * Starts as an empty list, so a refresh call before the first successful load finds nothing to
     * match and changes nothing. After a load it is the same list object the adapter was built on.
     */
    private List<WishlistedHotels> savedHotelsList = new ArrayList<>();

    /**
     * The arguments bundle is empty; the fragment needs no input because the loader fetches
     * everything itself.
     */
    public static CityWiseWishlistedHotelsFragment newInstance() {
        CityWiseWishlistedHotelsFragment fragment = new CityWiseWishlistedHotelsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_saved_hotel_by_city, container, false);

        llPlaceholder = (LinearLayout) view.findViewById(R.id.ll_placeholder);
        lvSavedHotels = (ListView) view.findViewById(R.id.lv_saved_hotels);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lvSavedHotels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                WishlistedHotels selectedSavedHotel = adapter.getItem(position);
                if (callbacks != null) {
                    callbacks.onCitySelected(selectedSavedHotel);
                }
            }
        });

        // restartLoader drops any earlier loader with this id, so each new view triggers a fresh
        // load. forceLoad is needed because the loader subclass does not override onStartLoading
        // and would otherwise never start.
        getLoaderManager().restartLoader(ID_SAVED_HOTEL_LOADER, null, wishlistedHotelsLoaderCallbacks).forceLoad();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that does not implement Callbacks fails at once rather than silently
        // ignoring row taps later.
        if (context instanceof Callbacks) {
            callbacks = (Callbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that a row tap arriving after detach is not forwarded to an activity the
        // fragment no longer belongs to.
        callbacks = null;
    }

    private void showPlaceholder() {
        llPlaceholder.setVisibility(View.VISIBLE);
        lvSavedHotels.setVisibility(View.GONE);
    }

    /**
     * Finds the first city whose id matches the given one, ignoring case, and removes its old
     * entry. The new entry is re-added only if it still has hotels, and it is appended at the end
     * of the list. For example, a city going from 3 saved hotels to 0 disappears from the list,
     * and if it was the last city the placeholder is shown instead.
     */
    public void refresh(WishlistedHotels wishlistedHotels) {
        Iterator<WishlistedHotels> iterator = savedHotelsList.iterator();
        while (iterator.hasNext()) {
            WishlistedHotels wishlistedHotelsForCity = iterator.next();
            if (wishlistedHotelsForCity.getCityId().equalsIgnoreCase(wishlistedHotels.getCityId())) {
                iterator.remove();
                adapter.remove(wishlistedHotelsForCity);

                if (wishlistedHotels.getHotelList().size() != 0) {
                    adapter.add(wishlistedHotels);
                } else if (savedHotelsList.size() == 0) {
                    showPlaceholder();
                }

                adapter.notifyDataSetChanged();

                // Stops after the first match, which also ends iteration right after the list was
                // modified.
                break;
            }
        }
    }

    public interface Callbacks {
        void onCitySelected(WishlistedHotels savedHotel);
    }

    private LoaderManager.LoaderCallbacks<Result<CityWiseWishlistedHotels>> wishlistedHotelsLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Result<CityWiseWishlistedHotels>>() {
        @Override
        public Loader<Result<CityWiseWishlistedHotels>> onCreateLoader(int id, Bundle args) {
            // Paired with the hide call at the top of onLoadFinished, so the indicator spans
            // exactly one load.
            ProgressHelper.show(getActivity());
            return new CityWiseWishlistedHotelsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Result<CityWiseWishlistedHotels>> loader, Result<CityWiseWishlistedHotels> data) {
            ProgressHelper.hide(getActivity());

            // On failure the screen is closed rather than left empty, after a short retry message.
            if (data.isSuccess()) {
                List<WishlistedHotels> cityWiseWishlistedHotelsList = data.getResult().getWishlistedHotels();
                if (cityWiseWishlistedHotelsList != null && !cityWiseWishlistedHotelsList.isEmpty()) {
                    savedHotelsList = cityWiseWishlistedHotelsList;
                    adapter = new Adapter(getActivity(), cityWiseWishlistedHotelsList);
                    lvSavedHotels.setAdapter(adapter);
                } else {
                    showPlaceholder();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again),
                        Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result<CityWiseWishlistedHotels>> loader) {

        }
    };

    /**
     * Reuses the generic trip row layout (pnr_row_trip), so each bind hides the flight, train,
     * status and other trip-only parts and shows the hotel icon. Rows are recycled, so these
     * visibilities are reset on every getView call, not just on inflation.
     */
    private static class Adapter extends ArrayAdapter<WishlistedHotels> {

        private Context context;

        private LayoutInflater inflater;

        public Adapter(Context context, List<WishlistedHotels> savedHotels) {
            super(context, 0, savedHotels);

            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with no parent, so the root's layout params from the XML are not
                // applied.
                convertView = inflater.inflate(R.layout.pnr_row_trip, null);
            }

            // Toggle visibility of views
            convertView.findViewById(R.id.iv_hotel_type_icon).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.iv_flight_type_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_train_type_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.progress_spinner).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.iv_pax).setVisibility(View.GONE);
            convertView.findViewById(R.id.tableLayout1).setVisibility(View.GONE);
            convertView.findViewById(R.id.tableLayout2).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
            convertView.findViewById(R.id.status_fill).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.tv_trip_booking_status).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_ixibook_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_hotel_type_icon).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.tv_trip_date).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);



            WishlistedHotels item = getItem(position);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_trip_destination_img);
            // The city id doubles as the image key. A blank id gets the local portrait placeholder
            // instead of a network load.
            if(StringUtils.isNotEmpty(item.getCityId())) {
                Picasso.with(context)
                        .load(ImageUtils.getUrl(item.getCityId(),
                                ImageUtils.Transform.THUMB))
                        .into(imageView);
            }
            else{
                imageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.pnr_placeholder_hotel_portrait));
            }



            TextView tvTripTitle = (TextView) convertView.findViewById(R.id.tv_trip_title);
            tvTripTitle.setText(
                    String.format(
                            context.getString(R.string.hot_hotels_in),
                            item.getCityName()
                    )
            );

            TextView tvTripDetails = (TextView) convertView.findViewById(R.id.tv_trip_details);
            int hotelCount = item.getHotelList().size();
            // The count is followed by a ChoiceFormat word with limits {1, just above 1}. A count
            // of 1 gives the R.string.hotel text and 2 or more give R.string.hotels. A count of 0
            // falls below the first limit, so it also gets the singular text. No separator is
            // added between the number and the word here.
            tvTripDetails.setText(hotelCount
                    + new ChoiceFormat(
                    new double[]{1, ChoiceFormat.nextDouble(1)},
                    new String[]{context.getString(R.string.hotel), context.getString(R.string.hotels)}
            ).format(hotelCount)
            );

            return convertView;
        }
    }

    /**
     * Public static so the LoaderManager can hold it without keeping a reference to the fragment.
     */
    public static class CityWiseWishlistedHotelsLoader extends AsyncTaskLoader<Result<CityWiseWishlistedHotels>> {

        public static final String TAG = CityWiseWishlistedHotelsLoader.class.getCanonicalName();

        public CityWiseWishlistedHotelsLoader(Context context) {
            super(context);
        }

        @Override
        public Result<CityWiseWishlistedHotels> loadInBackground() {
            try {
                // Any exception from the helper becomes a failed Result. Only its stack trace is
                // printed, and the Result carries a new, empty Exception in its place.
                return new Result<>(WishlistedHotelsHelper.getCityWiseWishlistedHotels());
            } catch (Exception e) {
                e.printStackTrace();
                return new Result<>(new Exception());
            }
        }
    }
}
