/*
 * Lets the user pick a bus station for the origin or destination of a search. While the query has
 * fewer than three characters it lists preset stations; from three characters on it schedules a
 * delayed background lookup. Each edit goes to afterTextChanged, which cancels any pending message
 * and posts a new delayed one to the handler. The handler restarts loader 1 with the current text,
 * the loader fetches and parses JSON off the main thread, and onLoadFinished replaces the preset
 * list with the results. Tapping a row pops the back stack and reports the station and this
 * fragment's mode to the registered listener.
 */
package com.jalrono.lib.bus.searchform.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.bus.R;
import com.jalrono.lib.bus.common.entity.BusStation;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.view.ClearableEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusStationAutoCompleterFragment extends Fragment {
  public static final String TAG = BusStationAutoCompleterFragment.class.getSimpleName();

  public static final String CLASS_NAME =
      BusStationAutoCompleterFragment.class.getCanonicalName();

  /**
   * Bundle keys used both for the fragment arguments built in newInstance and for the loader
   * arguments built by the handler.
   */
  interface Params {

    String KEY_SEARCH_TEXT = "KEY_SEARCH_TEXT";

    String KEY_MODE = "KEY_MODE";
  }

  public enum Mode {
    ORIGIN, DESTINATION
  }

  /**
   * Use this factory method to create a new instance of this fragment using the provided
   * parameters.
   */
  public static BusStationAutoCompleterFragment newInstance(Mode mode) {

    // The mode travels in the arguments bundle, so onCreate can read it back even when the
    // framework recreates the fragment through the empty constructor.
    BusStationAutoCompleterFragment fragment = new BusStationAutoCompleterFragment();
    Bundle args = new Bundle();
    args.putSerializable(Params.KEY_MODE, mode);
    fragment.setArguments(args);
    return fragment;
  }

  private LinearLayout backButton;

  private ClearableEditText searchEditText;

  private LinearLayout topCitiesLayout;

  private LinearLayout topCitiesListLayout;

  private LinearLayout optionsLayout;

  /**
   * Last search results: set in onLoadFinished and cleared to null whenever the screen falls back
   * to the preset stations.
   */
  private List<BusStation> stations;

  /**
   * Preset list shown under the top cities section while the query has fewer than three
   * characters.
   */
  private List<BusStation> topCities = com.jalrono.lib.bus.searchform.BusStationConstants.allStations;

  private OnStationSelectedListener stationSelectedListener;

  private Mode mode;


  private Handler handler = new Handler(new Handler.Callback() {

    @Override
    public boolean handleMessage(Message msg) {
      // Message 1 is the delayed search trigger. The isAdded check drops a message that fires
      // after the fragment has been detached. restartLoader drops any load still running for id 1
      // and starts one with the new text, and forceLoad is needed because an AsyncTaskLoader does
      // not start loading on its own.
      if (isAdded() && msg.what == 1) {
        Bundle bundle = new Bundle();
        bundle.putString(Params.KEY_SEARCH_TEXT, StringUtils.asString(searchEditText.getText()));
        getLoaderManager().restartLoader(1, bundle, loaderCallbacks).forceLoad();
      }
      return true;
    }
  });

  public BusStationAutoCompleterFragment() {
    // Required empty public constructor
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Without arguments the mode stays null, and onViewCreated then uses the destination hint.
      mode = (Mode) getArguments().getSerializable(Params.KEY_MODE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_bus_auto_completer, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // bindViews must run before anything below, because resetToTopCities and the listeners use the
    // view fields it fills.
    bindViews(view);
    backButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        closeFragment();
      }
    });
    resetToTopCities();
    if (Mode.ORIGIN.equals(mode)) {
      searchEditText.setHint(R.string.select_origin);
    }
    else {
      searchEditText.setHint(R.string.selsct_destination);
    }
    searchEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Every edit cancels the pending search, so only text left unchanged for 600 ms is sent.
        // Typing "abc" and then "d" within 600 ms sends a single query for "abcd".
        handler.removeMessages(1);
        // Below three characters the list returns to the preset stations, and loader 1 is
        // destroyed so a result for older, longer text is not delivered over it.
        if (s == null || s.toString().length() < 3) {
          resetToTopCities();
          getLoaderManager().destroyLoader(1);
        }
        else {
          handler.sendEmptyMessageDelayed(1, 600);
        }
      }
    });
  }

  /**
   * A null or empty list hides both lists and leaves the area blank instead of showing presets.
   * onLoadFinished passes only non-null data, so the blank case comes from an empty result array.
   */
  private void showSearchResults(List<BusStation> stations) {
    if (stations != null && !stations.isEmpty()) {
      List<BusStation> filteredStations = new ArrayList<>(stations);
      topCitiesLayout.setVisibility(View.GONE);
      optionsLayout.removeAllViews();
      optionsLayout.setVisibility(View.VISIBLE);
      addStationViews(filteredStations, optionsLayout);
    }
    else {
      topCitiesLayout.setVisibility(View.GONE);
      optionsLayout.setVisibility(View.GONE);
    }
  }

  private void resetToTopCities() {
    stations = null;
    optionsLayout.setVisibility(View.GONE);
    topCitiesLayout.setVisibility(View.VISIBLE);
    populateTopCities(topCities);
  }

  private void bindViews(View view) {
    backButton = (LinearLayout) view.findViewById(R.id.ll_back);
    searchEditText = (ClearableEditText) view.findViewById(R.id.et_search_station);
    topCitiesLayout = (LinearLayout) view.findViewById(R.id.ll_top_cities);
    topCitiesListLayout = (LinearLayout) view.findViewById(R.id.ll_top_cities_list);
    optionsLayout = (LinearLayout) view.findViewById(R.id.ll_auto_completer_options);
  }

  private void populateTopCities(List<BusStation> stations) {
    if (stations != null && !stations.isEmpty()) {
      List<BusStation> filteredStations = new ArrayList<>(stations);
      topCitiesListLayout.removeAllViews();
      addStationViews(filteredStations, topCitiesListLayout);
    }
    else {
      // An empty preset list hides the whole top cities section, undoing the VISIBLE that
      // resetToTopCities just set.
      topCitiesLayout.setVisibility(View.GONE);
    }
  }

  private void addStationViews(List<BusStation> stations, LinearLayout parentLayout) {
    // count tracks the row position so the divider of the last row (count == size) is hidden. With
    // three stations, only the first two rows show a divider.
    int count = 0;
    int size = stations.size();
    for (final BusStation station : stations) {
      count++;
      final LinearLayout view =
          (LinearLayout) LayoutInflater.from(getActivity()).inflate(
              R.layout.auto_complete_bus_station_item, parentLayout, false);
      TextView stationName = (TextView) view.findViewById(R.id.tv_auto_complete_name);
      View divider = view.findViewById(R.id.v_airport_name);
      // The label is "city, state". The state can be an empty string from fetchStations, which
      // leaves a trailing ", ".
      stationName.setText(station.getCityName() + ", " + station.getStateName());

      if (size == count) {
        divider.setVisibility(View.GONE);
      }
      parentLayout.addView(view);

      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The back stack pop is requested before the listener runs. The listener receives the
          // fragment's mode, which is null if no arguments were given.
          closeFragment();
          if (stationSelectedListener != null) {
            stationSelectedListener.onStationSelected(station, mode);
          }
        }
      });
    }
  }

  private void closeFragment() {
    FeedbackUtils.hideKeyboard(getActivity());
    // getFragmentManager returns null once the fragment is detached, and then the pop is skipped.
    if (getFragmentManager() != null) {
      getFragmentManager().popBackStack();

    }
  }

  public void setOnStationSelectedListener(OnStationSelectedListener listener) {
    this.stationSelectedListener = listener;
  }

  public interface OnStationSelectedListener {

    void onStationSelected(BusStation station, Mode mode);
  }

  private LoaderManager.LoaderCallbacks<List<BusStation>> loaderCallbacks =
      new LoaderManager.LoaderCallbacks<List<BusStation>>() {


        @Override
        public void onLoadFinished(Loader<List<BusStation>> loader, List<BusStation> data) {
          // A null result is ignored, so the screen keeps whatever it showed before. fetchStations
          // returns null on a network or JSON error, or when the response has no "data" key.
          if (data != null) {
            stations = data;
            showSearchResults(data);
          }
        }

        @Override
        public void onLoaderReset(Loader<List<BusStation>> loader) {
        }

        @Override
        public Loader<List<BusStation>> onCreateLoader(int id, Bundle args) {
          return new StationSearchLoader(
              getActivity(),
              args.getString(Params.KEY_SEARCH_TEXT));
        }
      };


  private static final class StationSearchLoader extends AsyncTaskLoader<List<BusStation>> {

    private String query;

    public StationSearchLoader(Context context, String query) {
      super(context);
      this.query = query;
    }

    @Override
    public List<BusStation> loadInBackground() {
      return fetchStations();
    }

    public List<BusStation> fetchStations() {
      // Expects a response shaped as {"data":{"results":[{"id":…,"name":"City,State"}]}}; a
      // missing "results" key raises JSONException.
      String url = com.jalrono.lib.bus.common.BusUrls.citySearchUrl(query);
      try {
        JSONObject json =
            com.jalrono.lib.utils.http.HttpClient.getInstance().fetch(JSONObject.class, url, 1);
        if (json != null && json.has("data")) {
          JSONArray stations = json.getJSONObject("data").getJSONArray("results");
          List<BusStation> stationsList = new ArrayList<BusStation>();
          for (int i = 0; i < stations.length(); i++) {
            BusStation tmpBusStation = new BusStation();
            JSONObject json2 = stations.getJSONObject(i);
            if (json2 != null) {
              tmpBusStation.setId(json2.getLong("id"));
              // The name is split on commas: "A,B" gives city "A" and state "B", and no comma
              // gives an empty state. Parts after a second comma are dropped, and a leading space
              // is kept, so "A, B" gives the state " B".
              String[] name = json2.getString("name").split(",");
              tmpBusStation.setCityName(name[0]);
              tmpBusStation.setStateName(name.length > 1 ? name[1] : "");
            }
            // An entry that comes back as null still adds a station with no fields set.
            stationsList.add(tmpBusStation);
          }
          return stationsList;
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      catch (JSONException e) {
        e.printStackTrace();
      }

      return null;
    }
  }
}
