/*
 * Lists the user's recent flight searches and passes a tapped one to a listener. For a logged-in
 * user, a loader fetches dash-separated search strings from the server and parses them into search
 * requests, filling in airport names from the local database. If that yields nothing, the locally
 * saved searches are shown instead. A user who is not logged in sees the saved searches directly.
 * Reading the saved searches also trims the table to the newest pageSize rows and hides any
 * searched before today. The listener is found in onCreate unless setListener supplied one
 * earlier.
 */
package com.jalrono.sdk.flight.ui.searchform.fragment;

import com.jalrono.sdk.flight.ui.FlightResources;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.database.TravelDatabaseHelper;
import com.jalrono.sdk.flight.base.entity.Airport;
import com.jalrono.sdk.flight.base.entity.AirportDetail;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.SavedFlightSearchRequest;
import com.jalrono.sdk.flight.ui.FlightResources.Id;
import com.jalrono.sdk.flight.ui.FlightResources.Layout;
import com.jalrono.sdk.flight.ui.FlightResources.Strings;
import com.jalrono.sdk.flight.ui.FlightSdk;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment to display recent searches by user. It takes care of loading the searches,
 * parsing them and displaying them, along with handling search selection.
 * <p/>
 * The target fragment, parent fragment or activity may implement {@link OnSearchSelectedListener}
 * in order to receive a callback for search selection.
 */
public class RecentSearchesFragment extends Fragment {

  public static final String TAG = RecentSearchesFragment.class.getSimpleName();
  public static final String CANONICAL_NAME = RecentSearchesFragment.class.getCanonicalName();

  /**
   * The most saved searches kept in the local table; it also sizes the list built from them.
   */
  private final int pageSize = 20;

  /**
   * Creates a new instance of {@link RecentSearchesFragment}
   */
  public static RecentSearchesFragment newInstance() {
    return new RecentSearchesFragment();
  }

  /**
   * An interface to receive callbacks for search selection by user.
   */
  public interface OnSearchSelectedListener {

    /**
     * Callback when user selects a search.
     * <p/>
     *
     * @param selectedSearchRequest the selected search
     */
    void onSearchSelected(FlightSearchRequest selectedSearchRequest);
  }

  private ListView listView;
  private RecentSearchesAdapter adapter;
  private OnSearchSelectedListener listener;
  private Dao<SavedFlightSearchRequest, Date> dao;
  private ProgressDialog progressDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The first match wins, checked in this order: target fragment, parent fragment, activity. If
    // none implements the interface and setListener was never called, taps are ignored.
    if (null == listener) {
      if (getTargetFragment() instanceof OnSearchSelectedListener) {
        listener = (OnSearchSelectedListener) getTargetFragment();
      } else if (getParentFragment() instanceof OnSearchSelectedListener) {
        listener = (OnSearchSelectedListener) getParentFragment();
      } else if (getActivity() instanceof OnSearchSelectedListener) {
        listener = (OnSearchSelectedListener) getActivity();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(Layout.ifl_fragment_recent_searches, null);
    listView = (ListView) v.findViewById(Id.lv_recent_searches);

    if (FlightSdk.getInstance().isLoggedIn()) {
      // forceLoad is required here, because RecentSearchesLoader does not override onStartLoading
      // and so would never begin work on its own.
      getLoaderManager().restartLoader(1, null /* args */, loaderCallbacks).forceLoad();
    } else {
      // Local reads run synchronously on the calling thread.
      adapter = new RecentSearchesAdapter(getActivity(), loadRecentSearches());
      listView.setAdapter(adapter);
    }

    listView.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != listener) {
          // Both data sources fill the adapter with FlightSearchRequest items; saved rows go into
          // the same list, so this cast holds for every row.
          FlightSearchRequest searchRequest = (FlightSearchRequest) parent.getItemAtPosition(position);
          listener.onSearchSelected(searchRequest);
        }
      }
    });

    Toolbar toolbar = (Toolbar) v.findViewById(Id.toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The toolbar's navigation button pops this fragment off the back stack.
        getFragmentManager().popBackStack();
      }
    });
    toolbar.setTitle("Recent Searches");
    return v;
  }

  @Override
  public void onDestroyView() {
    // Dismissing here stops the dialog outliving the view if the view is destroyed before loading
    // finishes.
    if (null != progressDialog && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    super.onDestroyView();
  }

  private LoaderManager.LoaderCallbacks<List<FlightSearchRequest>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<FlightSearchRequest>>() {
    @Override
    public Loader<List<FlightSearchRequest>> onCreateLoader(int id, Bundle args) {
      // Shown only when a loader is created; restartLoader always creates one. It is dismissed
      // either when results arrive or in onDestroyView.
      progressDialog = ProgressDialog.show(RecentSearchesFragment.this.getActivity(), "", "Please wait...");
      return new RecentSearchesLoader(getContext());
    }

    public void onRecentSearchesLoaded(Loader<List<FlightSearchRequest>> loader,
                                       List<FlightSearchRequest> data) {
      // parseRequests returns null when a network, JSON or database error occurs or when the
      // response lacks "data". In either case, as with an empty result, the locally saved searches
      // are used.
      if (null == data || data.isEmpty()) {
        data = loadRecentSearches();
      }
      adapter = new RecentSearchesAdapter(getActivity(), data);
      listView.setAdapter(adapter);
      progressDialog.dismiss();
    }

    @Override
    public void onLoadFinished(Loader<List<FlightSearchRequest>> loader, List<FlightSearchRequest> data) {
      onRecentSearchesLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<FlightSearchRequest>> loader) {
    }
  };

  private static final class RecentSearchesLoader extends AsyncTaskLoader<List<FlightSearchRequest>> {

    public RecentSearchesLoader(Context context) {
      super(context);
    }

    @Override
    public List<FlightSearchRequest> loadInBackground() {
      return parseRequests();
    }

    /**
     * Runs on the loader's background thread, so the network call and the airport lookups stay off
     * the main thread.
     */
    public List<FlightSearchRequest> parseRequests() {

      String url = FlightUrlBuilder.buildRecentFlightsUrl(getContext());

      try {

        JSONObject res = NetworkClient.getInstance().get(JSONObject.class, url, 1);

        if (JsonUtils.hasValue(res, "data")) {
          List<FlightSearchRequest> savedSearchRequests = new ArrayList<>();
          JSONArray items = JsonUtils.optJSONArray(res, "data");
          String[] parts;
          for (int i = 0; i < items.length(); i++) {
            // origin-destination-departDate-returnDate-adults-children-infants-class
            parts = items.getString(i).split("-");
            Dao<AirportDetail, String> airportDetailDao = TravelDatabaseHelper.getInstance(
                getContext()).getAirportDetailDao();
            // The first detail row whose code matches fills in name and city. If none exists, the
            // airport keeps only its code.
            AirportDetail originAirportDetail = airportDetailDao.queryBuilder().where().eq("code", parts[0]).queryForFirst();
            AirportDetail destinationAirportDetail = airportDetailDao.queryBuilder().where().eq("code", parts[1]).queryForFirst();

            Airport originAirport = new Airport();
            originAirport.setCode(parts[0]);
            if (originAirportDetail != null) {
              originAirport.setName(originAirportDetail.getName());
              originAirport.setCity(originAirportDetail.getCity());
            }
            Airport destinationAirport = new Airport();
            destinationAirport.setCode(parts[1]);
            if (destinationAirportDetail != null) {
              destinationAirport.setName(destinationAirportDetail.getName());
              destinationAirport.setCity(destinationAirportDetail.getCity());
            }

            FlightSearchRequest searchRequest = new FlightSearchRequest();
            searchRequest.setDepartAirport(originAirport);
            searchRequest.setArriveAirport(destinationAirport);
            // A depart date that does not match ddMMyy becomes null rather than failing the whole
            // item.
            searchRequest.setDepartDate(DateUtils.parseDateOrNull("ddMMyy", parts[2]));
            if (StringUtils.isNotNullOrEmpty(parts[3])) {
              searchRequest.setReturnDate(DateUtils.parseDateOrNull("ddMMyy", parts[3]));
            }
            searchRequest.setAdultCount(Integer.parseInt(parts[4]));
            searchRequest.setChildCount(Integer.parseInt(parts[5]));
            searchRequest.setInfantCount(Integer.parseInt(parts[6]));
            searchRequest.setTravelClass(FlightSearchRequest.TravelClass.parse(parts[7]));
            savedSearchRequests.add(searchRequest);

          }
          return savedSearchRequests;

        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
      } catch (JSONException je) {
        je.printStackTrace();
      } catch (SQLException sqle) {
        sqle.printStackTrace();
      }

      // Reached on any caught exception or when the response has no "data" value.
      return null;
    }
  }

  /**
   * Called from onCreateView and onLoadFinished, both on the main thread.
   */
  private List<FlightSearchRequest> loadRecentSearches() {
    // Returned unchanged, and empty, when the table has no rows or the query fails.
    List<FlightSearchRequest> searchRequests = Collections.emptyList();
    dao = TravelDatabaseHelper.getInstance(getActivity()).getSavedSearchDao();
    try {
      // Sorting by search_date in descending order puts the newest searches first, so everything
      // from index pageSize onward is the oldest.
      List<SavedFlightSearchRequest> savedSearchRequests = dao.queryBuilder()
          .orderBy("search_date", false).query();

      if (null != savedSearchRequests && !savedSearchRequests.isEmpty()) {
        int len = savedSearchRequests.size();
        // Keep only the newest pageSize searches; older ones are deleted from the database
        if (len > pageSize) {
          List<SavedFlightSearchRequest> tail = savedSearchRequests.subList(pageSize, len);
          dao.delete(tail);
          // Clearing the subList view also removes those rows from savedSearchRequests. For
          // example, 25 rows lose indexes 20 to 24, both in the database and in memory, which
          // leaves 20 for the loop.
          tail.clear();
        }
        searchRequests = new ArrayList<>(pageSize);

        for (SavedFlightSearchRequest request : savedSearchRequests) {
          // Only searches made since the start of today are shown. Older rows stay in the database
          // until trimming removes them.
          if (!request.getSearchDate().before(DateUtils.getStartOfToday())) {
            searchRequests.add(request);
          }
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return searchRequests;
  }

  private static final class RecentSearchesAdapter extends ArrayAdapter<FlightSearchRequest> {

    /**
     * Caches a row's views in its tag, so recycled rows skip the findViewById lookups.
     */
    private static final class RecentSearchRowHolder {
      TextView originCode;
      TextView destinationCode;
      TextView tripType;
      TextView departDate;
      TextView returnDate;
      TextView travelClass;
      TextView travellersCount;
    }

    public RecentSearchesAdapter(Context context, List<FlightSearchRequest> searches) {
      super(context, 0, searches);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      FlightSearchRequest searchRequest = getItem(position);
      RecentSearchRowHolder holder;
      View view;
      if (null == convertView) {
        view = LayoutInflater.from(getContext()).inflate(Layout.ifl_row_flight_recent_search, parent, false);
        holder = createRowHolder(view);
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (RecentSearchRowHolder) view.getTag();
      }
      bindRow(holder, searchRequest);
      return view;
    }

    private static RecentSearchRowHolder createRowHolder(View view) {
      RecentSearchRowHolder holder = new RecentSearchRowHolder();
      holder.originCode = (TextView) view.findViewById(Id.tv_origin_airport_code);
      holder.destinationCode = (TextView) view.findViewById(Id.tv_destination_airport_code);
      holder.tripType = (TextView) view.findViewById(Id.tv_trip_type);
      holder.departDate = (TextView) view.findViewById(Id.tv_depart_date);
      holder.returnDate = (TextView) view.findViewById(Id.tv_return_date);
      holder.travellersCount = (TextView) view.findViewById(Id.tv_travellers_count);
      holder.travelClass = (TextView) view.findViewById(Id.tv_travel_class);
      return holder;
    }

    private void bindRow(RecentSearchRowHolder holder, FlightSearchRequest searchRequest) {
      holder.originCode.setText(searchRequest.getDepartAirport().getCode());
      holder.destinationCode.setText(searchRequest.getArriveAirport().getCode());
      holder.departDate.setText(DateUtils.formatDateOrNull(searchRequest.getDepartDate(), "EEE, d MMM"));
      // A null return date means one way. INVISIBLE still keeps the return-date field's space in
      // the layout.
      if (null == searchRequest.getReturnDate()) {
        holder.tripType.setText("One way");
        holder.returnDate.setVisibility(View.INVISIBLE);
      } else {
        holder.tripType.setText("Round trip");
        holder.returnDate.setText(DateUtils.formatDateOrNull(searchRequest.getReturnDate(), "EEE, d MMM"));
        // Visibility is set explicitly because a recycled row may have been hidden for a one-way
        // search.
        holder.returnDate.setVisibility(View.VISIBLE);
      }
      holder.travelClass.setText(searchRequest.getTravelClass().getDisplayName());
      holder.travellersCount.setText(buildTravellersText(searchRequest.getAdultCount(),
          searchRequest.getChildCount(), searchRequest.getInfantCount()));
    }

    private String buildTravellersText(int adultCount, int childCount, int infantCount) {
      StringBuilder str = new StringBuilder().append(adultCount).append(" ");
      // The limits map 0 to the plural, exactly 1 to the singular, and anything above 1 to the
      // plural, since nextDouble(1) is the smallest double greater than 1. For example, 2 adults
      // and 1 child gives "2 " plus the adults string, then " 1 " plus the child string.
      ChoiceFormat choices = new ChoiceFormat(new double[]{0, 1,
          ChoiceFormat.nextDouble(1)},
          new String[]{getContext().getString(Strings.ifl_adults),
              getContext().getString(Strings.ifl_adult),
              getContext().getString(Strings.ifl_adults)});
      str.append(choices.format(adultCount));
      // Adults are always shown; children and infants are shown only when their count is above
      // zero.
      if (childCount > 0) {
        str.append(" ").append(childCount).append(" ");
        choices = new ChoiceFormat(new double[]{0, 1,
            ChoiceFormat.nextDouble(1)},
            new String[]{getContext().getString(Strings.ifl_children),
                getContext().getString(Strings.ifl_child),
                getContext().getString(Strings.ifl_children)});
        str.append(choices.format(childCount));
      }
      if (infantCount > 0) {
        str.append(" ").append(infantCount).append(" ");
        choices = new ChoiceFormat(new double[]{0, 1,
            ChoiceFormat.nextDouble(1)},
            new String[]{getContext().getString(Strings.ifl_infants),
                getContext().getString(Strings.ifl_infant),
                getContext().getString(Strings.ifl_infants)});
        str.append(choices.format(infantCount));
      }
      return str.toString();
    }
  }

  /**
   * Sets an implementation of {@link OnSearchSelectedListener} for receiving callbacks for user's
   * search selection.
   *
   * @param listener the implementation listener
   */
  public void setListener(OnSearchSelectedListener listener) {
    // If called before onCreate, this stops the automatic lookup there; if called later, it
    // replaces the listener that was found.
    this.listener = listener;
  }
}
