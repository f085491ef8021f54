/*
 * Lets the user type a place query, waits for a pause in typing, then runs a Loader that fetches
 * place suggestions around the latitude and longitude from the arguments, within a fixed radius.
 * Each suggestion becomes a clickable row. Tapping a row shows a progress dialog and starts a
 * second Loader for that place's detail, and the resulting Landmark is handed to the target
 * fragment through ResultCallback. The handler message, the two loader ids and the view fields are
 * shared state. Views are bound in onViewCreated before any search message is posted, and pending
 * messages are dropped in onDestroyView.
 */
package com.jalrono.lib.hotels.searchresults.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.cardview.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.components.framework.ResultCallback;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.GooglePlace;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.searchresults.framework.loader.GooglePlaceDetailLoader;
import com.jalrono.lib.hotels.searchresults.framework.loader.GooglePlacesLoader;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.view.ClearableEditText;

import java.util.List;

public class LocationAutoCompleterFragment extends Fragment
{

    public static final String TAG  = LocationAutoCompleterFragment.class.getSimpleName();
    public static final String TAG2 = LocationAutoCompleterFragment.class.getCanonicalName();

    /**
     * Distinct ids let the suggestion loader and the detail loader live in the same LoaderManager
     * without replacing each other.
     */
    private static final int ID_GOOGLE_PLACES_LOADER = 300;
    private static final int ID_PLACE_DETAIL_LOADER  = 301;

    public static final String KEY_LATITUDE     = "KEY_LATITUDE";
    public static final String KEY_LONGITUDE    = "KEY_LONGITUDE";
    public static final String KEY_LOCALITY     = "KEY_LOCALITY";
    public static final String KEY_INPUT_STRING = "KEY_INPUT_STRING";
    public static final String KEY_GOOGLE_PLACE = "KEY_GOOGLE_PLACE";

    private static final int ID_MSG_SEARCH = 1;

    /**
     * The delay is in milliseconds, measured from the last edit to the search. The radius is in
     * meters and is passed to the suggestion loader.
     */
    private static final int DELAY_SEARCH   = 600;
    private static final int RADIUS_IN_METER = 50000;

    /**
     * Stores the locality and the coordinates as serializable arguments. onCreateView reads them
     * back from getArguments() and casts the coordinates to double, so an instance not built here
     * would have no arguments to read.
     */
    public static LocationAutoCompleterFragment newInstance(String selectedLocality, double latitude, double longitude){
        LocationAutoCompleterFragment locationAutoCompleterFragment  = new LocationAutoCompleterFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_LATITUDE,latitude);
        bundle.putSerializable(KEY_LONGITUDE,longitude);
        bundle.putSerializable(KEY_LOCALITY, selectedLocality);
        locationAutoCompleterFragment.setArguments(bundle);
        return locationAutoCompleterFragment;
    }

    private LinearLayout llLandmarkContainer;
    private LinearLayout llBack;
    private ClearableEditText cetSearchText;
    private TextView tvNoResultsFound;
    /**
     * One message type acts as the pause timer: afterTextChanged removes any pending search before
     * posting a new delayed one. As a result, only the last edit within the delay reaches
     * fetchGooglePlaces. Handler(Callback) binds to the looper of the thread that creates the
     * fragment.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == ID_MSG_SEARCH)
            {
                fetchGooglePlaces();
            }

            // Returning true marks every message as handled, including ids other than
            // ID_MSG_SEARCH.
            return true;
        }
    });

    /**
     * Receives the chosen Landmark. It stays null when the target fragment does not implement
     * ResultCallback, and then sendResult delivers nothing.
     */
    private ResultCallback<Landmark> callbacks;
    private double latitude;
    private double longitude;
    private String locality;
    private CardView cvLandmarkContainer;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Pick the result callback from the target fragment
        if (getTargetFragment() instanceof ResultCallback)
        {
            // Only the target fragment is consulted; the host activity is not checked.
            callbacks = (ResultCallback) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The arguments are read on every view creation, so the coordinates and locality are taken
        // from the bundle again whenever the view is rebuilt.
        latitude = (double) getArguments().getSerializable(KEY_LATITUDE);
        longitude = (double) getArguments().getSerializable(KEY_LONGITUDE);
        locality = getArguments().getString(KEY_LOCALITY);
        return inflater.inflate(R.layout.fragment_hotel_google_place_autocomplete, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // loadPreviousSearch runs before the text watcher is added, so setting the stored locality
        // does not queue a delayed search through the watcher. It posts its own immediate message
        // instead.
        loadPreviousSearch();
        FeedbackUtils.showKeyboard(getActivity(), cetSearchText);
        setupClearableSearchText();
        setupBackPress();
    }

    private void fetchGooglePlaces()
    {
        // This local variable shadows the callbacks field. A new anonymous instance is built on
        // each call and passed to restartLoader below.
        LoaderManager.LoaderCallbacks<Result<List<GooglePlace>>> callbacks =
                new LoaderManager.LoaderCallbacks<Result<List<GooglePlace>>>()
                {
                    @Override
                    public Loader<Result<List<GooglePlace>>> onCreateLoader(int id, Bundle args)
                    {
                        // Reads the query and coordinates from the bundle built below; the radius
                        // and the boolean flag are passed as given.
                        return new GooglePlacesLoader(getActivity(), (String) args.get(KEY_INPUT_STRING), (double) args.get(KEY_LATITUDE), (double) args.get(KEY_LONGITUDE), RADIUS_IN_METER, true);
                    }

                    @Override
                    public void onLoadFinished(Loader<Result<List<GooglePlace>>> loader, Result<List<GooglePlace>> result)
                    {
                        if (!result.isSuccess())
                        {
                            // A ResultException is handled by its code. Code 800 shows the empty
                            // state, and 801 shows a retry toast and finishes the activity. Any
                            // other code does nothing, so the previous list stays on screen. A
                            // failure of any other type shows an error toast and finishes the
                            // activity.
                            if (result.getException()instanceof ResultException)
                            {
                                switch(((ResultException) result.getException()).getCode())
                                {
                                    case 800:
                                    {
                                        showEmptyList();
                                        break;
                                    }
                                    case 801:
                                    {
                                        Toast.makeText(getActivity(),getString(R.string.hot_please_try_again),Toast.LENGTH_SHORT).show();
                                        getActivity().finish();
                                        break;
                                    }
                                    default:
                                    {
                                       break;
                                    }
                                }
                            }
                            else
                            {
                                Toast.makeText(getActivity(), getString(R.string.hotel_error_try_again_msg), Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        }
                        else
                        {
                            updatePlacesList(result.getData());
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<Result<List<GooglePlace>>> loader)
                    {

                    }
                };

        Bundle args = new Bundle();
        args.putDouble(KEY_LATITUDE,latitude);
        args.putDouble(KEY_LONGITUDE,longitude);
        // The query is lower-cased with the default locale before it is sent.
        args.putString(KEY_INPUT_STRING,cetSearchText.getText().toString().toLowerCase());

        // restartLoader replaces any earlier suggestion loader with one for the current query, and
        // forceLoad starts its work immediately.
        getLoaderManager().restartLoader(ID_GOOGLE_PLACES_LOADER, args, callbacks).forceLoad();

    }

    /**
     * Loads the full detail for one tapped suggestion, using its own loader id so that it does not
     * disturb the suggestion loader.
     */
    private void fetchPlaceDetail(GooglePlace place)
    {
        LoaderManager.LoaderCallbacks<Result<Landmark>> callbacks = new LoaderManager.LoaderCallbacks<Result<Landmark>>()
        {
            @Override
            public Loader<Result<Landmark>> onCreateLoader(int id, Bundle args)
            {
                return new GooglePlaceDetailLoader(getActivity(), (GooglePlace) args.get(KEY_GOOGLE_PLACE));
            }

            @Override
            public void onLoadFinished(Loader<Result<Landmark>> loader, Result<Landmark> result)
            {
                // On failure the activity is finished; on success the Landmark goes to sendResult.
                // In both cases, the progress dialog opened by the row click is hidden afterwards.
                if (!result.isSuccess())
                {
                   Toast.makeText(getActivity(),getString(R.string.hot_please_try_again),Toast.LENGTH_SHORT).show();
                   getActivity().finish();

                }
                else
                {
                    sendResult(result);
                }
                ProgressHelper.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoaderReset(Loader<Result<Landmark>> loader)
            {

            }
        };

        Bundle args = new Bundle();
        // The place travels in the bundle as a Serializable and is cast back to GooglePlace in
        // onCreateLoader.
        args.putSerializable(KEY_GOOGLE_PLACE,place);
        getLoaderManager().restartLoader(ID_PLACE_DETAIL_LOADER, args, callbacks).forceLoad();

    }

    /**
     * Hides the keyboard whether or not a callback is registered, then passes the Landmark on only
     * if one is.
     */
    private void sendResult(Result<Landmark> result)
    {
        FeedbackUtils.hideKeyboard(getActivity());
        Landmark landmark = result.getData();
        if (callbacks != null)
        {
            callbacks.onResult(landmark);
        }
    }

    /**
     * Rebuilds the list from scratch. It clears the old rows, shows the card and container, hides
     * the no-results text, then inflates one row per place. For three places it adds row, divider,
     * row, divider, row: pos is compared to size minus one, so no divider follows the last row. An
     * empty list leaves the card visible with no rows.
     */
    private void updatePlacesList(List<GooglePlace> landmarkProfileList)
    {
        llLandmarkContainer.removeAllViews();
        cvLandmarkContainer.setVisibility(View.VISIBLE);
        llLandmarkContainer.setVisibility(View.VISIBLE);
        tvNoResultsFound.setVisibility(View.GONE);
        int pos = 0;
        for(final GooglePlace googlePlace : landmarkProfileList)
        {
            LinearLayout llSuggestedLocalityItemView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hot_google_place_row, null);
            View divider = getActivity().getLayoutInflater().inflate(R.layout.hot_layout_divider, null);

            TextView tvDescriptionFirstLine = (TextView) llSuggestedLocalityItemView.findViewById(R.id.tv_google_place_main_text);
            tvDescriptionFirstLine.setText(googlePlace.getTitle());

            TextView tvDescriptionSecondLine = (TextView) llSuggestedLocalityItemView.findViewById(R.id.tv_google_place_secondary_text);
            tvDescriptionSecondLine.setText(googlePlace.getSubTitle());

            llLandmarkContainer.addView(llSuggestedLocalityItemView);
            if(pos!=landmarkProfileList.size()-1)
            {
                llLandmarkContainer.addView(divider);
            }
            pos++;

            // Each listener captures its own final loop variable, so a tap requests the detail for
            // that row's place.
            llSuggestedLocalityItemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                   ProgressHelper.showProgressDialog(getActivity());
                   fetchPlaceDetail(googlePlace);
                }
            });

         }
    }

    /**
     * Hides both the container and the card so that only the no-results text shows.
     */
    private void showEmptyList()
    {
        tvNoResultsFound.setVisibility(View.VISIBLE);
        llLandmarkContainer.removeAllViews();
        llLandmarkContainer.setVisibility(View.GONE);
        cvLandmarkContainer.setVisibility(View.GONE);
    }


    /**
     * Hides the keyboard and pops the back stack. The null check skips the pop when the fragment
     * has no FragmentManager.
     */
    private void removeAutoCompleterFragment()
    {
        FeedbackUtils.hideKeyboard(getActivity());
        if (getFragmentManager() != null)
        {
            getFragmentManager().popBackStack();
        }
    }

    private void initViews(View view)
    {
        llLandmarkContainer = (LinearLayout) view.findViewById(R.id.ll_city_container);
        cetSearchText = (ClearableEditText) view.findViewById(R.id.cet_search_text);
        llBack = (LinearLayout) view.findViewById(R.id.ll_back);
        tvNoResultsFound = (TextView) view.findViewById(R.id.tv_no_results_found);
        cvLandmarkContainer = (CardView) view.findViewById(R.id.cv_landmark_container);
    }

    private void setupClearableSearchText()
    {
        cetSearchText.setListener(new ClearableEditText.ClearTextListener()
        {
            @Override
            public void didClearText()
            {
                // Clearing only hides the no-results text. The now-empty text reaches the watcher
                // below, which removes the rows.
                tvNoResultsFound.setVisibility(View.GONE);
            }
        });
        cetSearchText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Any pending search is cancelled on every edit. Text of two or more characters
                // queues a search after DELAY_SEARCH, while shorter text only clears the rows. For
                // example, typing "pa" then "par" within 600 ms leaves a single search for "par".
                handler.removeMessages(ID_MSG_SEARCH);
                if (StringUtils.isNotEmpty(s.toString()) && s.toString().length() > 1)
                {
                    handler.sendEmptyMessageDelayed(ID_MSG_SEARCH, DELAY_SEARCH);
                }
                else
                {
                    llLandmarkContainer.removeAllViews();
                }
            }
        });
    }

    private void loadPreviousSearch()
    {
        // Prefills the stored locality and posts an immediate search, which skips both the typing
        // delay and the two-character minimum.
        if (StringUtils.isNotEmpty(locality))
        {
            cetSearchText.setText(locality);
            handler.sendEmptyMessageDelayed(ID_MSG_SEARCH, 0);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Dropping the pending search keeps fetchGooglePlaces from running against views of a
        // destroyed layout.
        handler.removeMessages(ID_MSG_SEARCH);
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        // After fragment has been detached, it should not remain referenced
        // over the parent fragment
        // So, set it null.
        callbacks = null;
        super.onDetach();
    }

    private void setupBackPress()
    {
        // The back row is handled inside the fragment, which removes itself from the back stack.
        llBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                removeAutoCompleterFragment();
            }
        });
    }
}
