/*
 * Provides a place picker screen whose Mode decides its job: choosing a pick-up or drop location,
 * setting or removing the home or work address, or browsing places kept for offline use. Typing
 * more than three characters schedules a debounced search through a Handler message, and loader 2
 * feeds the results into a ListView. Tapping a result goes through loader 3 to resolve the place,
 * which then writes a saved-search row and reports the choice to the PlaceSelectionListener. The
 * recent, offline and popular sections are rebuilt from an ORMLite table and a nearby-places
 * loader (id 4), while home and work are kept as JSON strings in the default SharedPreferences.
 * Choices are reported through the listener given to setListener and are usually followed by
 * popping the fragment back stack.
 */
package com.jalrono.cabslib.search.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.cardview.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.cabslib.R;
import com.jalrono.cabslib.booking.models.BookCabRequest;
import com.jalrono.cabslib.common.helpers.CabUtils;
import com.jalrono.cabslib.common.async.PlacesSearchLoader;
import com.jalrono.cabslib.login.provider.DatabaseHelper;
import com.jalrono.cabslib.search.task.NearbyPlacesLoader;
import com.jalrono.cabslib.search.task.PlaceLocationLoader;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.cabslib.search.models.SavedSearchPlaces;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A fragment to provide autocomplete functionality
 */
public class PlacesAutoCompleterFragment extends Fragment {

    public static final String TAG = PlacesAutoCompleterFragment.class.getSimpleName();

    public static final String STATE_KEY_ONE = PlacesAutoCompleterFragment.class.getCanonicalName() + "2";
    public static final String STATE_KEY_TWO = PlacesAutoCompleterFragment.class.getCanonicalName() + "3";

    /**
     * Selects which sections bindViews shows and what a tapped place does. The two location modes
     * report a selection, the UPDATE modes store home or work in preferences, and OFFLINE hides
     * the search bar and only hides the keyboard when a place is tapped.
     */
    public enum Mode {
        PICK_UP_LOCATION,
        DROP_LOCATION,
        UPDATE_HOME,
        UPDATE_WORK,
        OFFLINE
    }

    private EditText placesEditText;
    private LinearLayout currentLocationLayout;
    private LinearLayout historyContainer;
    private RelativeLayout intercityLayout;
    private ListView placesListView;
    private TextView currentLocationText;
    private TextView intercityText;
    private TextView recentHeader;
    private ImageView googleLogo;
    private ProgressBar progressBar;

    private PlacesAdapter placesAdapter;

    private Double latitude;
    private Double longitude;
    private Boolean isIntercity;
    private Mode mode;
    private BookCabRequest bookCabRequest;

    private PlaceSelectionListener listener;

    private LinearLayout topLayout;

    private CardView currentLocationCard;

    private TextView homeText;
    private ImageView homeEditIcon;
    private ImageView homeRemoveIcon;
    private ImageView homeArrowIcon;
    private CardView homeCard;

    private TextView workText;
    private ImageView workEditIcon;
    private ImageView workRemoveIcon;
    private ImageView workArrowIcon;
    private CardView workCard;

    private CardView recentCard;
    private CardView popularCard;
    private CardView offlineCard;

    private ImageView backButton;
    private final int RECENT_LIMIT = 5;
    /**
     * Cap on offline-saved places: when ten are cached, saveForOffline deletes one before adding
     * the new one, so the count stays at ten.
     */
    private final int OFFLINE_LIMIT = 10;

    /**
     * Last non-empty result of the nearby-places loader. It is filtered against the offline saves
     * each time the popular section is drawn.
     */
    private List<PlacesEntity> popularPlaces;
    /**
     * Cache of the rows typed SAVED_FOR_OFFLINE. Only querySavedPlaces(true) refreshes it. It
     * starts null until showOfflinePlaces first runs in bindViews, and querySavedPlaces(false)
     * returns whatever it holds at that moment.
     */
    private List<SavedSearchPlaces> savedOfflinePlaces;

    /**
     * Runs the debounced search. Message 1 fires 500 ms after the last qualifying keystroke and
     * reads the text only when it fires, so the search uses the latest text rather than the text
     * at scheduling time.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // A message can fire after the user has left the screen; this guard stops a search
            // from starting once the fragment is going away.
            if ((getActivity() == null) || (!isAdded()) || isRemoving() || isDetached()) {
                //Check if user has navigated away from the fragment before search executed
                return false;
            }

            if (message.what == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_SEARCH_TEXT", placesEditText.getText().toString());
                // Loader id 2 belongs to the search. restartLoader builds a fresh
                // PlacesSearchLoader through onCreateLoader, which also shows the progress bar,
                // and forceLoad starts it right away.
                getLoaderManager().restartLoader(2, bundle, searchLoaderCallbacks).forceLoad();
            }
            return true;
        }
    });

    /**
     * Factory for the pick-up and drop flows. The boxed arguments are unboxed into the Bundle, so
     * latitude, longitude and isIntercity must not be null. The coordinates later go to the search
     * and nearby loaders and to the home/work edit requests.
     */
    public static PlacesAutoCompleterFragment newInstance(Double latitude, Double longitude, Mode mode, Boolean isIntercity) {
        PlacesAutoCompleterFragment fragment = new PlacesAutoCompleterFragment();

        Bundle args = new Bundle();
        args.putDouble("KEY_LATITUDE", latitude);
        args.putDouble("KEY_LONGITUDE", longitude);
        args.putSerializable("KEY_MODE", mode);
        args.putBoolean("KEY_IS_INTERCITY", isIntercity);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Factory without coordinates. onCreate then reads the Bundle default of 0.0 for both, which
     * makes onViewCreated skip the nearby-places load.
     */
    public static PlacesAutoCompleterFragment newInstance(Mode mode) {
        PlacesAutoCompleterFragment fragment = new PlacesAutoCompleterFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_MODE", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host must call this for choices to be reported. With no listener, most tap handlers do
     * nothing and the screen stays open.
     */
    public void setListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys fall back to Bundle defaults: 0.0 for the coordinates, null for the mode
        // and the request, and false for the flag. Neither factory puts KEY_BOOK_CAB_REQUEST, so
        // bookCabRequest stays null unless the arguments are filled another way, and isWithinRange
        // then accepts every place.
        if (getArguments() != null) {
            this.latitude = getArguments().getDouble("KEY_LATITUDE");
            this.longitude = getArguments().getDouble("KEY_LONGITUDE");
            this.mode = (Mode) getArguments().getSerializable("KEY_MODE");
            this.bookCabRequest = (BookCabRequest) getArguments().getSerializable("KEY_BOOK_CAB_REQUEST");
            this.isIntercity = getArguments().getBoolean("KEY_IS_INTERCITY");

            if (this.isIntercity == null) {
                this.isIntercity = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_places_autocompleter, container, false);

        return view;
    }

    /**
     * The history trim runs before bindViews, so the recent section is drawn from the
     * already-trimmed table.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // trim the recent search history down to five entries
        try {
            // Matches the same rows as showRecentPlaces (type DEFAULT or no type), ordered oldest
            // first. Home, work and offline entries are never trimmed here.
            List<SavedSearchPlaces> recentPlaces = DatabaseHelper.getInstance(getActivity()).getSavedSearchPlacesDao().queryBuilder().orderBy("search_date", true).where().eq("type", PlacesEntity.Type.DEFAULT).or().isNull("type").query();
            // Example: eight matching rows make the loop run for i = 0 to 2, deleting the three
            // oldest and leaving the newest five.
            if (recentPlaces.size() > 5) {
                for (int i = 0; i < recentPlaces.size() - 5; i++) {
                    removeSavedPlace(recentPlaces.get(i));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        bindViews(view);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                }
            }
        }, 500);

        // Nearby places are fetched only with non-zero coordinates and outside OFFLINE mode.
        // popularLoaderCallbacks handles the result of loader id 4.
        if (latitude != 0 && longitude != 0 && !mode.equals(Mode.OFFLINE)) {
            getLoaderManager().restartLoader(4, null, popularLoaderCallbacks).forceLoad();
        }

        if (getActivity() != null && getActivity().getWindow() != null) {
            // Forces the soft keyboard open for the search field that bindViews focused.
            InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up every view and then configures them for the current mode. The last steps wire up
     * search typing, result taps, the recent and offline sections and the back button. mode is
     * read without a null check, so onCreate must have found a mode in the arguments.
     */
    private void bindViews(View view) {
        recentHeader = (TextView) view.findViewById(R.id.tv_recent);

        currentLocationLayout = (LinearLayout) view.findViewById(R.id.ll_current_location);
        currentLocationText = (TextView) view.findViewById(R.id.tv_current_location);
        currentLocationText.setTypeface(FontUtils.getTypeface());

        placesListView = (ListView) view.findViewById(R.id.lv_places);
        googleLogo = (ImageView) view.findViewById(R.id.iv_google);

        placesEditText = (EditText) view.findViewById(R.id.ed_places);

        homeText = (TextView) view.findViewById(R.id.tv_home);
        homeEditIcon = (ImageView) view.findViewById(R.id.iv_home_edit_icon);
        homeRemoveIcon = (ImageView) view.findViewById(R.id.iv_home_remove_icon);
        homeArrowIcon = (ImageView) view.findViewById(R.id.iv_home_arrow_icon);

        workText = (TextView) view.findViewById(R.id.tv_work);
        workEditIcon = (ImageView) view.findViewById(R.id.iv_work_edit_icon);
        workRemoveIcon = (ImageView) view.findViewById(R.id.iv_work_remove_icon);
        workArrowIcon = (ImageView) view.findViewById(R.id.iv_work_arrow_icon);

        intercityLayout = (RelativeLayout) view.findViewById(R.id.rl_intercity);
        intercityText = (TextView) view.findViewById(R.id.tv_or_intercity);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_search);

        placesEditText.setTypeface(FontUtils.getTypeface());
        recentHeader.setTypeface(FontUtils.getTypeface());
        homeText.setTypeface(FontUtils.getTypeface());
        workText.setTypeface(FontUtils.getTypeface());

        placesEditText.setFocusable(true);
        placesEditText.requestFocus();
        topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
        recentCard = (CardView) view.findViewById(R.id.card_view_recent);
        currentLocationCard = (CardView) view.findViewById(R.id.card_view_current_location);
        popularCard = (CardView) view.findViewById(R.id.card_view_popular);
        offlineCard = (CardView) view.findViewById(R.id.card_view_offline);

        // The intercity row only hides the keyboard and closes the screen; it makes no listener
        // callback.
        intercityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        homeCard = (CardView) view.findViewById(R.id.card_view_home);
        workCard = (CardView) view.findViewById(R.id.card_view_work);
        historyContainer = (LinearLayout) view.findViewById(R.id.ll_history_container);

        // setup the views
        if (mode.equals(Mode.PICK_UP_LOCATION)) { // pick up location mode

            placesEditText.setHint(R.string.choose_pick_up_location);
            currentLocationCard.setVisibility(View.VISIBLE);

            updateHomeAndWorkCards();

            // The current-location row reports the choice and closes the screen only when a
            // listener is set.
            currentLocationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    if (listener != null) {
                        listener.onCurrentLocationSelected();

                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                }
            });
        } else if (mode.equals(Mode.DROP_LOCATION)) { // drop location mode
            placesEditText.setHint(R.string.choose_drop_location);
            currentLocationCard.setVisibility(View.GONE);
            updateHomeAndWorkCards();
        } else if (mode.equals(Mode.UPDATE_HOME)) {
            currentLocationCard.setVisibility(View.GONE);
            workCard.setVisibility(View.GONE);

            boolean isHomeSaved = CabUtils.hasHomePlace(getActivity());

            if (!isHomeSaved) {
                placesEditText.setHint(R.string.add_home);
                homeCard.setVisibility(View.GONE);
            } else {
                placesEditText.setHint(R.string.edit_home);
                homeCard.setVisibility(View.VISIBLE);
                homeText.setText(R.string.remove_home);
                homeEditIcon.setVisibility(View.GONE);
                homeRemoveIcon.setVisibility(View.VISIBLE);
                homeArrowIcon.setVisibility(View.GONE);
                homeCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideKeyboard();

                        //Remove home
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("KEY_HOME_PLACES_ENTITY", null).commit();

                        if (listener != null) {
                            listener.onHomeOrWorkRemoved();
                        }

                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                });
            }
        } else if (mode.equals(Mode.UPDATE_WORK)) {
            currentLocationCard.setVisibility(View.GONE);
            homeCard.setVisibility(View.GONE);

            // Work-update mode mirrors the home branch, using the work card and the
            // KEY_WORK_PLACES_ENTITY key.
            boolean isWorkSaved = CabUtils.hasWorkPlace(getActivity());

            if (!isWorkSaved) {
                placesEditText.setHint(R.string.add_work);
                workCard.setVisibility(View.GONE);
            } else {
                placesEditText.setHint(R.string.edit_work);
                workCard.setVisibility(View.VISIBLE);
                workText.setText(R.string.remove_work);
                workEditIcon.setVisibility(View.GONE);
                workRemoveIcon.setVisibility(View.VISIBLE);
                workArrowIcon.setVisibility(View.GONE);

                workCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        hideKeyboard();
                        //Remove work
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("KEY_WORK_PLACES_ENTITY", null).commit();

                        if (listener != null) {
                            listener.onHomeOrWorkRemoved();
                        }

                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                });
            }
        } else if (mode.equals(Mode.OFFLINE)) {
            // Offline mode hides the search bar, the current-location row and the intercity row.
            // The home and work cards are kept only when saved, and updateHomeAndWorkCards then
            // wires their taps to dismissForPlace.
            topLayout.setVisibility(View.GONE);
            currentLocationCard.setVisibility(View.GONE);

            boolean isHomeSaved = CabUtils.hasHomePlace(getActivity());

            if (!isHomeSaved) {
                homeCard.setVisibility(View.GONE);
            } else {
                updateHomeAndWorkCards();
            }

            boolean isWorkSaved = CabUtils.hasWorkPlace(getActivity());

            if (!isWorkSaved) {
                workCard.setVisibility(View.GONE);
            } else {
                updateHomeAndWorkCards();
            }

            intercityText.setVisibility(View.GONE);
            intercityLayout.setVisibility(View.GONE);
        }

        placesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ((getActivity() == null) || (!isAdded()) || isRemoving() || isDetached()) {
                    //Check if user has navigated away from the fragment before search executed
                    return;
                }

                // More than three characters restarts the 500 ms countdown. Example: typing
                // "parks" quickly posts a message at "park", cancels it at "parks" and posts
                // again, so one search runs. Lengths one to three do nothing, leaving the current
                // list or history on screen.
                if (editable != null && editable.toString().length() > 3) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 500);
                } else if (editable != null && editable.toString().length() == 0) {
                    // Clearing the field cancels any pending search and destroys loader 2, so late
                    // results are not delivered, then switches back to the history sections.
                    handler.removeMessages(1);
                    // remove the search loader
                    getLoaderManager().destroyLoader(2);
                    placesListView.setVisibility(View.GONE);
                    googleLogo.setVisibility(View.GONE);
                    historyContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        placesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tapped result is resolved through loader 3. The bundle carries no offline
                // flag, so saveOfflineLoaderCallbacks treats the result as a selection.
                PlacesEntity placesEntity = placesAdapter.getItem(i);
                hideKeyboard();
                Bundle args = new Bundle();
                args.putSerializable("KEY_PLACE_ENTITY", placesEntity);
                getLoaderManager().restartLoader(3, args, saveOfflineLoaderCallbacks).forceLoad();
            }
        });

        // showOfflinePlaces also fills the savedOfflinePlaces cache, which saveForOffline and
        // filterSavedPlaces later read without querying the database.
        try {
            showRecentPlaces();
            showOfflinePlaces();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        backButton = (ImageView) view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                getFragmentManager().popBackStack();
            }
        });
    }

    private void hideKeyboard() {
        FeedbackUtils.hideKeyboard(getActivity());

    }

    /**
     * Public so a host can refresh the cards after home or work changes; it does nothing until the
     * view exists. A saved JSON entry makes its card select that place (in OFFLINE, only hide the
     * keyboard) and shows an edit icon that asks the listener to change it. Without an entry, the
     * card and its arrow ask the listener to add one.
     */
    public void updateHomeAndWorkCards() {
        // show or hide home and work

        if (getView() == null) {
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String homeEntityString = pref.getString("KEY_HOME_PLACES_ENTITY", null);
        if (StringUtils.isNotEmpty(homeEntityString)) {
            // The JSON is written by saveHomeOrWork. Selection still has to pass isWithinRange, so
            // an out-of-range home leaves the screen open.
            final PlacesEntity homePlacesEntity = PlacesEntity.fromJsonString(homeEntityString);

            homeText.setText(homePlacesEntity.getAddress());
            homeEditIcon.setVisibility(View.VISIBLE);
            homeArrowIcon.setVisibility(View.GONE);
            homeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Mode.OFFLINE.equals(mode)) {
                        dismissForPlace(homePlacesEntity);
                    } else if (listener != null && isWithinRange(homePlacesEntity)) {

                        hideKeyboard();
                        listener.onPlaceSelected(homePlacesEntity, mode);

                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                }
            });

            // Offline mode shows the saved address but offers no edit icon.
            if (Mode.OFFLINE.equals(mode)) {
                homeEditIcon.setVisibility(View.GONE);
            }
            homeEditIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The request carries this screen's coordinates, which are 0.0 when the
                        // screen was created without them.
                        listener.onRequestSetHomeOrWork(latitude, longitude, Mode.UPDATE_HOME);
                    }
                }
            });
        } else {
            homeEditIcon.setVisibility(View.GONE);
            homeArrowIcon.setVisibility(View.VISIBLE);
            homeText.setText("Add Home");
            homeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRequestSetHomeOrWork(latitude, longitude, Mode.UPDATE_HOME);
                    }
                }
            });
        }

        String workEntityString = pref.getString("KEY_WORK_PLACES_ENTITY", null);
        if (StringUtils.isNotEmpty(workEntityString)) {
            // The work entry follows the same rules as the home entry above.
            final PlacesEntity workPlacesEntity = PlacesEntity.fromJsonString(workEntityString);

            workText.setText(workPlacesEntity.getAddress());
            workEditIcon.setVisibility(View.VISIBLE);
            workArrowIcon.setVisibility(View.GONE);
            workCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Mode.OFFLINE.equals(mode)) {
                        dismissForPlace(workPlacesEntity);
                    } else if (listener != null && isWithinRange(workPlacesEntity)) {
                        hideKeyboard();
                        listener.onPlaceSelected(workPlacesEntity, mode);

                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                }
            });

            if (Mode.OFFLINE.equals(mode)) {
                workEditIcon.setVisibility(View.GONE);
            }

            workEditIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRequestSetHomeOrWork(latitude, longitude, Mode.UPDATE_WORK);
                    }
                }
            });
        } else {
            workEditIcon.setVisibility(View.GONE);
            workArrowIcon.setVisibility(View.VISIBLE);
            workText.setText("Add Work");
            workCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRequestSetHomeOrWork(latitude, longitude, Mode.UPDATE_WORK);
                    }
                }
            });
        }
    }

    /**
     * Deletes the rows whose id column equals the entity's place id. ORMLite errors are only
     * printed, so a failed delete leaves the row in place and the caller carries on.
     */
    private void removeSavedPlace(SavedSearchPlaces searchPlaces) {
        try {
            Dao<SavedSearchPlaces, String> savedSearchPlacesDao = DatabaseHelper.getInstance(getActivity()).getSavedSearchPlacesDao();
            DeleteBuilder<SavedSearchPlaces, String> deleteBuilder = savedSearchPlacesDao.deleteBuilder();
            deleteBuilder.where().eq("id", searchPlaces.getPlaceId());
            savedSearchPlacesDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate inserts the row, or updates it when one with the same id exists, so saving a
     * known place replaces it instead of adding a duplicate.
     */
    private void saveSavedPlace(SavedSearchPlaces searchPlaces) {
        try {
            DatabaseHelper.getInstance(getActivity()).getSavedSearchPlacesDao().createOrUpdate(searchPlaces);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one row per saved place, each with the location icon, and hides the divider of the
     * last row; an empty list adds nothing.
     */
    private void addSavedPlaceRows(LinearLayout linearLayout, List<SavedSearchPlaces> placesEntityList) {

        for (int i = 0; i < placesEntityList.size(); i++) {

            SavedSearchPlaces savedSearchPlaces = placesEntityList.get(i);

            View view = createPlaceRow(savedSearchPlaces, R.drawable.ic_location);

            if (i == placesEntityList.size() - 1) {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }

            linearLayout.addView(view);
        }
    }

    /**
     * Popular rows pass icon 0, so createPlaceRow uses each entity's own icon.
     */
    private void addPlaceRows(LinearLayout linearLayout, List<PlacesEntity> placesEntityList) {

        for (int i = 0; i < placesEntityList.size(); i++) {

            PlacesEntity placesEntity = placesEntityList.get(i);
            View view = createPlaceRow(placesEntity, 0);

            if (i == placesEntityList.size() - 1) {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }

            linearLayout.addView(view);
        }
    }

    /**
     * Builds one history row bound to a place. The row's tap behaviour depends on mode at tap
     * time, and its save icon calls saveForOffline.
     */
    private View createPlaceRow(final PlacesEntity placesEntity, int iconRes) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.cab_row_places_history, null, false);

        String addressLine1 = placesEntity.getAddress();
        String addressLine2 = null;
        // The address is split into a first and a second line; an empty second part hides the
        // second text view.
        String[] addressSplit = CabUtils.splitCoordinatePair(addressLine1);
        addressLine1 = addressSplit[0];
        addressLine2 = addressSplit[1];

        TextView tvAddressLine1 = (TextView) view.findViewById(R.id.tv_address_line_1);
        tvAddressLine1.setTypeface(FontUtils.getTypeface());
        tvAddressLine1.setText(addressLine1);

        TextView tvAddressLine2 = (TextView) view.findViewById(R.id.tv_address_line_2);
        if (StringUtils.isEmpty(addressLine2)) {
            tvAddressLine2.setVisibility(View.GONE);
        } else {
            tvAddressLine2.setTypeface(FontUtils.getTypeface());
            tvAddressLine2.setText(addressLine2);
        }

        ImageView placeIcon = (ImageView) view.findViewById(R.id.iv_place_icon);
        // Zero means no override. Example: popular rows show placesEntity.getIcon(), while saved
        // rows show ic_location.
        iconRes = (iconRes == 0) ? placesEntity.getIcon() : iconRes;
        placeIcon.setImageResource(iconRes);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Mode.OFFLINE.equals(mode)) {
                    dismissForPlace(placesEntity);
                } else {
                    hideKeyboard();
                    if (listener != null) {
                        // In the UPDATE modes the place is stored in preferences, the listener is
                        // told and the screen closes. The place is then deleted and re-saved with
                        // the current date, so date-ordered lists show it first.
                        if (mode.equals(Mode.UPDATE_HOME) || mode.equals(Mode.UPDATE_WORK)) {
                            saveHomeOrWork(placesEntity);
                            listener.onHomeOrWorkRemoved();
                            if (getFragmentManager() != null) {
                                getFragmentManager().popBackStack();
                            }

                            SavedSearchPlaces savedSearchPlaces;
                            // History rows are already SavedSearchPlaces and are reused as they
                            // are. Popular entries are wrapped with the current date and their own
                            // icon and type.
                            if (placesEntity instanceof SavedSearchPlaces) {
                                savedSearchPlaces = (SavedSearchPlaces) placesEntity;
                            } else {
                                savedSearchPlaces = SavedSearchPlaces.build(placesEntity, new Date(), false, placesEntity.getIcon(), placesEntity.getType());
                            }
                            removeSavedPlace(savedSearchPlaces);
                            savedSearchPlaces.setSearchDate(new Date());
                            saveSavedPlace(savedSearchPlaces);
                        } else if (isWithinRange(placesEntity)) {
                            SavedSearchPlaces savedSearchPlaces;
                            if (placesEntity instanceof SavedSearchPlaces) {
                                savedSearchPlaces = (SavedSearchPlaces) placesEntity;
                            } else {
                                savedSearchPlaces = SavedSearchPlaces.build(placesEntity, new Date(), false, placesEntity.getIcon(), placesEntity.getType());
                            }
                            removeSavedPlace(savedSearchPlaces);
                            savedSearchPlaces.setSearchDate(new Date());
                            saveSavedPlace(savedSearchPlaces);

                            listener.onPlaceSelected(placesEntity, mode);

                            if (getFragmentManager() != null) {
                                getFragmentManager().popBackStack();
                            }
                        }
                    }

                }
            }
        });

        ImageView saveOfflineIcon = (ImageView) view.findViewById(R.id.iv_save_offline);
        saveOfflineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveForOffline(placesEntity);
            }
        });

        // The save icon is hidden in OFFLINE mode and on places that are already saved for
        // offline.
        if (Mode.OFFLINE.equals(mode) || PlacesEntity.Type.SAVED_FOR_OFFLINE.equals(placesEntity.getType())) {
            saveOfflineIcon.setVisibility(View.GONE);
        } else {
            saveOfflineIcon.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Adds a place to the offline list. The cache it reads comes from the last showOfflinePlaces,
     * whose query has no ordering, so the evicted row is whichever one the database returned
     * first. A place without coordinates is resolved through loader 3 with the offline flag set,
     * and saveOfflineLoaderCallbacks finishes the save.
     */
    private void saveForOffline(PlacesEntity placesEntity) {
        try {
            List<SavedSearchPlaces> savedPlaces = querySavedPlaces(false);

            // Example: with ten cached entries, one is deleted before the new row is added,
            // leaving ten. The deletion happens even when the save itself continues
            // asynchronously.
            if (savedPlaces.size() >= OFFLINE_LIMIT) {
                SavedSearchPlaces savedSearchPlaces = savedPlaces.get(0);
                removeSavedPlace(savedSearchPlaces);
            }

            if (placesEntity.getLatitude() == null || placesEntity.getLongitude() == null) {
                // coordinates are missing, fetch the place details first
                Bundle args = new Bundle();
                args.putSerializable("KEY_PLACE_ENTITY", placesEntity);
                args.putBoolean("KEY_FOR_SAVE_OFFLINE_ACTION", true);
                getLoaderManager().restartLoader(3, args, saveOfflineLoaderCallbacks).forceLoad();
            } else {
                SavedSearchPlaces savedSearchPlaces = SavedSearchPlaces.build(placesEntity, new Date(), true, placesEntity.getIcon(), PlacesEntity.Type.SAVED_FOR_OFFLINE);
                saveSavedPlace(savedSearchPlaces);
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.location_saved_successfully), Toast.LENGTH_SHORT).show();
                // showOfflinePlaces refreshes the cache first, so showPopularPlaces then leaves
                // out the place just saved.
                showOfflinePlaces();
                showRecentPlaces();
                showPopularPlaces();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-queries the offline rows, which also refreshes the cache, and redraws the offline card,
     * hiding it when there are none. Does nothing before the view exists.
     */
    private void showOfflinePlaces() throws SQLException {
        if (getView() == null) {
            return;
        }

        List<SavedSearchPlaces> offlineList = querySavedPlaces(true);

        if (offlineList.size() > 0) {
            offlineCard.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.ll_offline);
            // Keeps the container's first child and removes rows from an earlier draw, so repeated
            // calls do not duplicate rows. Example: the first child plus three rows gives
            // removeViews(1, 3).
            linearLayout.removeViews(1, linearLayout.getChildCount() - 1);
            linearLayout.setVisibility(View.VISIBLE);
            addSavedPlaceRows(linearLayout, offlineList);
        } else {
            offlineCard.setVisibility(View.GONE);
        }
    }

    private void showRecentPlaces() throws SQLException {
        if (getView() == null) {
            return;
        }

        // Newest first, the opposite order to the trim query. Only rows typed DEFAULT or untyped
        // are included, so home, work and offline rows stay out of this section.
        List<SavedSearchPlaces> recentList = DatabaseHelper.getInstance(getActivity()).getSavedSearchPlacesDao().queryBuilder().orderBy("search_date", false).where().eq("type", PlacesEntity.Type.DEFAULT).or().isNull("type").query();
        if (recentList.size() > 0) {
            recentCard.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.ll_recent);
            linearLayout.removeViews(1, linearLayout.getChildCount() - 1);
            linearLayout.setVisibility(View.VISIBLE);
            addSavedPlaceRows(linearLayout, recentList);
        } else {
            recentCard.setVisibility(View.GONE);
        }

    }

    /**
     * Draws nearby places minus those saved for offline. The card is hidden when the filter leaves
     * nothing or the nearby loader has not yet produced a result.
     */
    private void showPopularPlaces() {
        if (getView() == null) {
            return;
        }

        List<PlacesEntity> popularList = filterSavedPlaces(popularPlaces);
        if (popularList != null && !popularList.isEmpty()) {
            popularCard.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.ll_popular);
            linearLayout.removeViews(1, linearLayout.getChildCount() - 1);
            linearLayout.setVisibility(View.VISIBLE);
            addPlaceRows(linearLayout, popularList);
        } else {
            popularCard.setVisibility(View.GONE);
        }
    }

    /**
     * With true, re-queries the offline rows and stores them. With false, returns the stored list
     * untouched without a database call, so it is only as fresh as the last true call.
     */
    private List<SavedSearchPlaces> querySavedPlaces(boolean fromOfflineQuery) throws SQLException {
        if (fromOfflineQuery) {
            savedOfflinePlaces = DatabaseHelper.getInstance(getActivity()).getSavedSearchPlacesDao().queryBuilder().where().eq("type", PlacesEntity.Type.SAVED_FOR_OFFLINE).query();
        }

        return savedOfflinePlaces;
    }

    /**
     * Returns a copy with offline-saved places removed. List.remove relies on equals between
     * PlacesEntity and SavedSearchPlaces and removes at most one match per saved place. A null or
     * empty input is returned unchanged.
     */
    private List<PlacesEntity> filterSavedPlaces(List<PlacesEntity> unfilteredList) {
        if (!(unfilteredList == null || unfilteredList.isEmpty())) {
            try {
                List<SavedSearchPlaces> savedSearchPlacesList = querySavedPlaces(false);
                List<PlacesEntity> temp = new ArrayList<PlacesEntity>(unfilteredList);

                if (savedSearchPlacesList != null && !savedSearchPlacesList.isEmpty()) {
                    for (SavedSearchPlaces savedSearchPlaces : savedSearchPlacesList) {
                        temp.remove(savedSearchPlaces);
                    }
                }

                return temp;

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return unfilteredList;
    }

    /**
     * Used for taps in OFFLINE mode. It only hides the keyboard; it neither reports the place nor
     * closes the screen.
     */
    private void dismissForPlace(PlacesEntity placesEntity) {
        hideKeyboard();
    }

    /**
     * Any place passes when there is no booking request. With a request, pick-up mode with a drop
     * address and drop mode both need a distance from the other end strictly between 500 m and 60
     * km. Pick-up mode without a drop address accepts any place.
     */
    private boolean isWithinRange(PlacesEntity placesEntity) {
        if (bookCabRequest == null) {
            return true;
        }

        float distanceInMeter = 0;

        // only places more than 500 m and less than 60 km away are accepted
        if (StringUtils.isNotEmpty(bookCabRequest.getDropAddress()) && mode.equals(Mode.PICK_UP_LOCATION)) {

            distanceInMeter = CabUtils.distanceMeters(bookCabRequest.getDropLatitude(),
                    bookCabRequest.getDropLongitude(), placesEntity.getLatitude(),
                    placesEntity.getLongitude());

            // Example: 450 m fails and shows the same-place toast below, 75 km fails without a
            // toast, and 12 km passes.
            if (distanceInMeter > 500.0 && distanceInMeter < 60000.0) {
                return true;
            }
        } else if (mode.equals(Mode.DROP_LOCATION)) {
            distanceInMeter = CabUtils.distanceMeters(bookCabRequest.getPickUpLatitude(),
                    bookCabRequest.getPickUpLongitude(), placesEntity.getLatitude(),
                    placesEntity.getLongitude());

            if (distanceInMeter > 500.0 && distanceInMeter < 60000.0) {
                return true;
            }

        } else if (mode.equals(Mode.PICK_UP_LOCATION)) {
            return true;
        }

        // Only too-close places get a toast; other rejections return false quietly. Modes not
        // handled above leave the distance at 0, so they also reach the toast.
        if (distanceInMeter < 500.0) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.same_pick_up_drop), Toast.LENGTH_LONG).show();
        }

        return false;
    }

    /**
     * Stores the place as JSON under the home or work key, which updateHomeAndWorkCards reads
     * back. Modes other than the two update modes write nothing, and commit writes synchronously.
     */
    private void saveHomeOrWork(PlacesEntity placesEntity) {
        if (mode.equals(Mode.UPDATE_HOME)) {
            //save as home
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("KEY_HOME_PLACES_ENTITY", PlacesEntity.toJsonString(placesEntity)).commit();
        } else if (mode.equals(Mode.UPDATE_WORK)) {
            //save as work
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("KEY_WORK_PLACES_ENTITY", PlacesEntity.toJsonString(placesEntity)).commit();
        }
    }

    /**
     * Adapter for search results. The resource passed as 0 is never used, because getView inflates
     * cab_row_places itself.
     */
    final class PlacesAdapter extends ArrayAdapter<PlacesEntity> {

        public PlacesAdapter(Context context, List<PlacesEntity> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tvLine1;
            TextView tvLine2;
            ImageView saveOffline;
            // A recycled row already has its typeface set, so only the view lookups are repeated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cab_row_places, null);
                tvLine1 = (TextView) convertView.findViewById(R.id.tv_place_line_1);
                tvLine1.setTypeface(FontUtils.getTypeface());
                tvLine2 = (TextView) convertView.findViewById(R.id.tv_place_line_2);
                tvLine2.setTypeface(FontUtils.getTypeface());
                saveOffline = (ImageView) convertView.findViewById(R.id.iv_save_offline);
            } else {
                tvLine1 = (TextView) convertView.findViewById(R.id.tv_place_line_1);
                tvLine2 = (TextView) convertView.findViewById(R.id.tv_place_line_2);
                saveOffline = (ImageView) convertView.findViewById(R.id.iv_save_offline);
            }

            final PlacesEntity placesEntity = getItem(position);
            String[] split = CabUtils.splitCoordinatePair(placesEntity.getAddress());

            tvLine1.setText(split[0]);
            tvLine2.setText(split[1]);

            // The listener is set on every bind, so a recycled row saves the item it now shows,
            // not the one it first showed.
            saveOffline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveForOffline(placesEntity);
                }
            });

            if (Mode.OFFLINE.equals(mode)) {
                saveOffline.setVisibility(View.GONE);
            } else {
                saveOffline.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Callbacks for loader 2. onCreateLoader runs on each restartLoader call and shows the
     * spinner, and the results replace the history sections with the result list.
     */
    private LoaderManager.LoaderCallbacks<List<PlacesEntity>> searchLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<PlacesEntity>>() {
        @Override
        public Loader<List<PlacesEntity>> onCreateLoader(int i, Bundle bundle) {
            progressBar.setVisibility(View.VISIBLE);
            return new PlacesSearchLoader(getActivity(), bundle.getString("KEY_SEARCH_TEXT"), latitude, longitude);
        }

        @Override
        public void onLoadFinished(Loader<List<PlacesEntity>> listLoader, List<PlacesEntity> placesEntities) {
            progressBar.setVisibility(View.GONE);

            // A null result only hides the spinner, leaving the previous list or history on
            // screen. An empty list still swaps in the empty result list.
            if (placesEntities != null) {
                placesListView.setVisibility(View.VISIBLE);
                googleLogo.setVisibility(View.VISIBLE);
                historyContainer.setVisibility(View.GONE);

                // The adapter is created with the first results and reused afterwards by replacing
                // its contents.
                if (placesAdapter == null) {
                    placesAdapter = new PlacesAdapter(getActivity(), placesEntities);
                    placesListView.setAdapter(placesAdapter);
                } else {
                    placesAdapter.clear();
                    placesAdapter.addAll(placesEntities);
                    placesAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<PlacesEntity>> listLoader) {

        }
    };

    /**
     * Handles loader 3, which resolves a place and then finishes either a selection or an offline
     * save.
     */
    private LoaderManager.LoaderCallbacks<PlacesEntity> saveOfflineLoaderCallbacks = new LoaderManager.LoaderCallbacks<PlacesEntity>() {
        // Set from the bundle each time a loader is created: a result tap omits the key and gets
        // false, while saveForOffline passes true. One field serves every load of id 3, so it
        // reflects the most recent request.
        private boolean saveOfflineAction;

        @Override
        public Loader<PlacesEntity> onCreateLoader(int i, Bundle bundle) {
            progressBar.setVisibility(View.VISIBLE);
            this.saveOfflineAction = bundle.getBoolean("KEY_FOR_SAVE_OFFLINE_ACTION", false);
            return new PlaceLocationLoader(getActivity(), (PlacesEntity) bundle.getSerializable("KEY_PLACE_ENTITY"));
        }

        @Override
        public void onLoadFinished(Loader<PlacesEntity> placesEntityLoader, final PlacesEntity placesEntity) {
            progressBar.setVisibility(View.GONE);

            // A null place ends the flow with only the spinner hidden.
            if (placesEntity != null) {

                if (!saveOfflineAction) {

                    try {
                        // Checks the cached offline list: a place already saved offline keeps that
                        // type, so the record built below stays out of the recent list.
                        List<SavedSearchPlaces> savedPlaces = querySavedPlaces(false);
                        if (savedPlaces.contains(placesEntity)) {
                            placesEntity.setType(PlacesEntity.Type.SAVED_FOR_OFFLINE);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    SavedSearchPlaces savedSearchPlaces;

                    // For home or work updates, the place goes to preferences and a HOME or WORK
                    // row is written instead of a plain history row.
                    if (mode.equals(Mode.UPDATE_HOME) || mode.equals(Mode.UPDATE_WORK)) {
                        saveHomeOrWork(placesEntity);

                        // Posting delays the listener call and the pop until onLoadFinished has
                        // returned. isResumed skips the pop when the fragment is no longer
                        // resumed.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onHomeOrWorkRemoved();
                                    if (getFragmentManager() != null && isResumed()) {
                                        getFragmentManager().popBackStack();
                                    }
                                }
                            }
                        });

                        if (mode.equals(Mode.UPDATE_HOME)) {
                            savedSearchPlaces = SavedSearchPlaces.build(placesEntity, new Date(), true, placesEntity.getIcon(), PlacesEntity.Type.HOME);
                        } else {
                            savedSearchPlaces = SavedSearchPlaces.build(placesEntity, new Date(), true, placesEntity.getIcon(), PlacesEntity.Type.WORK);
                        }
                    } else {
                        //Create saved search entry
                        savedSearchPlaces = SavedSearchPlaces.build(placesEntity, new Date(), true, placesEntity.getIcon(), placesEntity.getType());
                    }

                    saveSavedPlace(savedSearchPlaces);

                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the location-picking modes report the place, and only when it
                            // passes isWithinRange. A rejected place has still been saved to
                            // history above.
                            if (listener != null && !mode.equals(Mode.UPDATE_HOME) && !mode.equals(Mode.UPDATE_WORK) && isWithinRange(placesEntity)) {
                                hideKeyboard();
                                listener.onPlaceSelected(placesEntity, mode);
                                if (getFragmentManager() != null && isResumed()) {
                                    getFragmentManager().popBackStack();
                                }
                            }
                        }
                    });

                } else {
                    // Completes an offline save once the coordinates are known. The offline
                    // section is redrawn before the popular one so the refreshed cache filters it.
                    SavedSearchPlaces savedSearchPlaces = SavedSearchPlaces.build(placesEntity, new Date(), true, placesEntity.getIcon(), PlacesEntity.Type.SAVED_FOR_OFFLINE);
                    saveSavedPlace(savedSearchPlaces);
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.location_saved_successfully), Toast.LENGTH_SHORT).show();

                    try {
                        showOfflinePlaces();
                        showRecentPlaces();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    showPopularPlaces();

                }
            }
        }

        @Override
        public void onLoaderReset(Loader<PlacesEntity> placesEntityLoader) {

        }
    };

    /**
     * Loader 4 loads places near the coordinates read in onCreate.
     */
    private LoaderManager.LoaderCallbacks<List<PlacesEntity>> popularLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<PlacesEntity>>() {

        @Override
        public Loader<List<PlacesEntity>> onCreateLoader(int i, Bundle bundle) {
            return new NearbyPlacesLoader(getActivity(), latitude, longitude);
        }

        @Override
        public void onLoadFinished(Loader<List<PlacesEntity>> listLoader, List<PlacesEntity> placesEntities) {
            // A null or empty result keeps any earlier list and leaves the popular card as it was.
            if (placesEntities != null && placesEntities.size() != 0) {
                popularPlaces = placesEntities;

                //Showing popular places.
                showPopularPlaces();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<PlacesEntity>> listLoader) {

        }
    };

    /**
     * Callbacks to the host. onHomeOrWorkRemoved is also called after home or work is set, not
     * only removed. onRequestSetHomeOrWork asks the host to open an update flow for the given
     * mode.
     */
    public interface PlaceSelectionListener {
        void onPlaceSelected(PlacesEntity placesEntity, Mode mode);

        void onCurrentLocationSelected();

        void onHomeOrWorkRemoved();

        void onRequestSetHomeOrWork(Double latitude, Double longitude, Mode mode);
    }
}
