/*
 * Lists saved hotels grouped by city, one row per city, and passes a tapped row to the host
 * activity. Once the view exists it shows a wait dialog and runs a loader. When the result arrives
 * the dialog is dismissed, and either an adapter is built over the loaded list or a placeholder
 * replaces the list. The host must implement Callbacks, which is checked on attach and cleared on
 * detach. onSavedHotelUiChanged lets the host push back an edited city entry, which replaces or
 * drops the matching row.
 */
package com.jalrono.lib.hotels.searchresults.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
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

import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.SavedHotelByCity;
import com.jalrono.lib.hotels.common.entity.SavedHotels;
import com.jalrono.lib.hotels.searchresults.framework.loader.AllSavedHotelsLoader;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SavedHotelByCityFragment extends Fragment {

    /**
     * Simple class name; TAG2 is the same name with its package prefixed.
     */
    public static final String TAG = SavedHotelByCityFragment.class.getSimpleName();
    public static final String TAG2 = SavedHotelByCityFragment.class.getCanonicalName();

    /**
     * Loader ID, unique only within this fragment's LoaderManager.
     */
    private static final int ID_SAVED_HOTEL_LOADER = 1;

    private ListView lvSavedHotels;
    private LinearLayout llPlaceholder;
    private Callbacks callbacks;
    private ProgressDialog progressDialog;

    private SavedHotelByCityAdapter adapter;
    /**
     * Starts empty; after a successful load it is the same list object that was passed to the
     * adapter.
     */
    private List<SavedHotelByCity> savedHotelsList = new ArrayList<>();

    public interface Callbacks {

        void onHotelRowClicked(SavedHotelByCity savedHotelByCity);
    }

    public SavedHotelByCityFragment() {
    }

    /**
     * The arguments bundle is empty but set, so getArguments returns a bundle even though nothing
     * is stored in it.
     */
    public static SavedHotelByCityFragment newInstance() {
        SavedHotelByCityFragment fragment = new SavedHotelByCityFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.hot_fragment_saved_hotel_by_city, container, false);
        llPlaceholder = (LinearLayout) view.findViewById(R.id.ll_placeholder);
        lvSavedHotels = (ListView) view.findViewById(R.id.lv_saved_hotels);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showProgressDialog();
        // restartLoader discards any earlier result for this ID, so each new view reloads.
        // forceLoad starts the load right away instead of waiting for the loader to start itself.
        getLoaderManager().restartLoader(ID_SAVED_HOTEL_LOADER, null,
                savedHotelLoaderCallbacks).forceLoad();
        lvSavedHotels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No adapter is set until a load succeeds with data, so before that the list has
                // no rows to tap.
                SavedHotelByCity savedHotelByCity = adapter.getItem(position);
                if (callbacks != null) {
                    callbacks.onHotelRowClicked(savedHotelByCity);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Callbacks fails here at once with a RuntimeException, not
        // later on a tap.
        if (context instanceof Callbacks) {
            callbacks = (Callbacks) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view is torn down so the dialog does not outlive the screen it
        // belongs to.
        hideProgressDialog();
        super.onDestroyView();
    }

    private void showPlaceholder() {
        llPlaceholder.setVisibility(View.VISIBLE);
        lvSavedHotels.setVisibility(View.GONE);
    }

    /**
     * Matches the updated entry to a row by city ID, ignoring case, and stops at the first match;
     * with no match nothing changes. Example: if the list holds Pune and Goa and an updated Goa
     * arrives with two hotels, the old Goa row is removed and the new one appended, so it moves to
     * the end. If Goa arrives with no hotels it is only dropped, and if that empties the list the
     * placeholder is shown.
     */
    public void onSavedHotelUiChanged(SavedHotelByCity savedHotelByCity) {
        for (Iterator<SavedHotelByCity> iter = savedHotelsList.iterator(); iter.hasNext(); ) {
            SavedHotelByCity savedHotel = iter.next();
            if (!savedHotel.getCityId().equalsIgnoreCase(savedHotelByCity.getCityId())) {
                continue;
            }
            iter.remove();
            adapter.remove(savedHotel);
            if (savedHotelByCity.getHotelList().size() != 0) {
                adapter.add(savedHotelByCity);
            } else if (savedHotelsList.size() == 0) {
                showPlaceholder();
            }
            adapter.notifyDataSetChanged();
            // The loop must stop before the iterator advances again, because the adapter calls
            // above change the list it walks.
            break;
        }
    }


    private LoaderManager.LoaderCallbacks<Result<SavedHotels>> savedHotelLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Result<SavedHotels>>() {
        @Override
        public Loader<Result<SavedHotels>> onCreateLoader(
                int id, Bundle args) {
            return new AllSavedHotelsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Result<SavedHotels>> loader,
                Result<SavedHotels> result) {
            hideProgressDialog();
            // A failed result and a null or empty list both end in the placeholder; the adapter is
            // created only when there is at least one city.
            if (result.isSuccess()) {
                List<SavedHotelByCity> savedHotelByCities = result.getValue().getSavedHotelByCityList();
                if (savedHotelByCities == null || savedHotelByCities.isEmpty()) {
                    showPlaceholder();
                } else {
                    savedHotelsList = savedHotelByCities;
                    adapter = new SavedHotelByCityAdapter(getActivity(), savedHotelByCities);
                    lvSavedHotels.setAdapter(adapter);
                }
            } else {
                showPlaceholder();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result<SavedHotels>> loader) {
        }
    };

    /**
     * Each call makes a new dialog and overwrites the field, so hideProgressDialog dismisses only
     * the latest one.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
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

    /**
     * Static, so rows hold no reference to the fragment; it keeps its own context for inflating
     * rows, loading images and reading strings.
     */
    private static class SavedHotelByCityAdapter extends ArrayAdapter<SavedHotelByCity> {

        private LayoutInflater inflater;
        private Context context;

        public SavedHotelByCityAdapter(Context context, List<SavedHotelByCity> objects) {
            super(context, 0, objects);
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.pnr_row_trip, null);
            }

            // Rows reuse a trip-row layout, so each bind hides the flight, train, passenger,
            // booking and date parts. Only the hotel icon, image, title and details stay visible.
            view.findViewById(R.id.iv_hotel_type_icon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_flight_type_icon).setVisibility(View.GONE);
            view.findViewById(R.id.iv_train_type_icon).setVisibility(View.GONE);
            view.findViewById(R.id.progress_spinner).setVisibility(View.INVISIBLE);

            view.findViewById(R.id.iv_pax).setVisibility(View.GONE);
            view.findViewById(R.id.tableLayout1).setVisibility(View.GONE);
            view.findViewById(R.id.tableLayout2).setVisibility(View.GONE);
            view.findViewById(R.id.iv_alarm).setVisibility(View.GONE);
            view.findViewById(R.id.status_fill).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.tv_trip_booking_status).setVisibility(View.GONE);
            view.findViewById(R.id.iv_ixibook_icon).setVisibility(View.GONE);
            view.findViewById(R.id.iv_hotel_type_icon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_trip_date).setVisibility(View.GONE);
            view.findViewById(R.id.iv_arrow).setVisibility(View.GONE);

            SavedHotelByCity savedHotelByCity = getItem(position);

            ImageView ivDestinationImg = (ImageView) view.findViewById(R.id.iv_trip_destination_img);
            // With a city ID the row loads that city's thumbnail; without one it shows the fixed
            // hotel placeholder drawable.
            if (StringUtils.isNotEmpty(savedHotelByCity.getCityId())) {
                Picasso.with(context)
                        .load(ImageUtils.getEntityImageUrl(savedHotelByCity.getCityId(),
                                ImageUtils.Transform.THUMB)).into(ivDestinationImg);
            } else {
                ivDestinationImg.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.pnr_placeholder_hotel_portrait));
            }
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_trip_title);
            // The city name is title-cased and inserted into the hot_hotels_in format string.
            tvTitle.setText(String.format(context.getString(R.string.hot_hotels_in),
                    AppUtils.toTitleCase(savedHotelByCity.getCityName())));

            TextView tvDetails = (TextView) view.findViewById(R.id.tv_trip_details);
            int count = savedHotelByCity.getHotelList().size();
            // ChoiceFormat picks the first word for counts up to 1 and the second above it, since
            // nextDouble(1) is the smallest double greater than 1. A count of 0 or 1 gives the
            // hotel string and 2 gives the hotels string. The number is then prefixed with no
            // separator added here.
            String strHotelsCount = new ChoiceFormat(new double[]{1, ChoiceFormat.nextDouble(1)},
                    new String[]{context.getString(R.string.hotel), context
                            .getString(R.string.hotels)}).format(count);
            tvDetails.setText(count + strHotelsCount);
            return view;
        }
    }

}
