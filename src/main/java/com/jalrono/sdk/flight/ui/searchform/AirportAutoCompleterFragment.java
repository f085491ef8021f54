/*
 * Lets the user pick an airport, for departure or arrival depending on the mode in the fragment
 * arguments. With fewer than three characters typed it shows default sections: recent airports
 * from saved searches in the local database, nearby airports (departure mode only) from a shared
 * cache or an async load, and a fixed popular list. Popular leaves out anything recent or nearby,
 * so it must be rebuilt whenever those lists change. Three or more characters post a debounced
 * message, and its handler restarts a background loader that queries a remote search endpoint; the
 * results replace the default sections. Tapping any row hides the keyboard, pops the back stack,
 * and looks up the airport by code before calling the listener with it and the mode.
 */
package com.jalrono.sdk.flight.ui.searchform;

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

import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.UrlUtils;
import com.jalrono.sdk.flight.base.database.TravelDatabaseHelper;
import com.jalrono.sdk.flight.base.entity.Airport;
import com.jalrono.sdk.flight.base.entity.AirportDetail;
import com.jalrono.sdk.flight.base.entity.AutoCompleterAirport;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.SavedFlightSearchRequest;
import com.jalrono.sdk.flight.base.framework.LoaderResult;
import com.jalrono.sdk.flight.base.framework.ResultCallback;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.common.ClearableEditText;
import com.jalrono.sdk.flight.ui.searchform.cache.NearbyAirportCache;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment for airport auto completion
 * 
 */
public class AirportAutoCompleterFragment extends Fragment {

	
	public static final String TAG = AirportAutoCompleterFragment.class
			.getSimpleName();
	public static final String CANONICAL_NAME = AirportAutoCompleterFragment.class
			.getCanonicalName();

	/**
	 * Stays null when the fragment has no arguments; null is then handled like arrival mode, with
	 * the destination hint and no nearby section.
	 */
	private Mode mode;

	private LinearLayout backLayout;
	private ClearableEditText searchEditText;

	// Frames
	private LinearLayout autoCompleterOptionsLayout;
	/**
	 * Holds the recent, nearby and popular sections; refreshSections shows it and
	 * showSearchResults hides it in favour of autoCompleterOptionsLayout.
	 */
	private LinearLayout defaultOptionsLayout;

	// Recent Search Stuff
	private TextView recentSearchesLabel;
	private LinearLayout recentSearchesLayout;
	private View recentSearchesSeparator;

	// Nearby Airports
	private TextView nearByAirportsLabel;
	private LinearLayout nearByAirportsLayout;
	private View nearBySeparator;

	// Popular Airports Stuff
	private TextView popularAirportsLabel;
	private LinearLayout popularAirportsLayout;

	/**
	 * Read from the database once and kept while non-empty; convertAirports and
	 * updatePopularAirports also use it to drop duplicates from the other lists.
	 */
	private List<AutoCompleterAirport> recentAirports;
	private List<AutoCompleterAirport> popularAirports;
	private List<AutoCompleterAirport> nearByAirports;

	/**
	 * May be null; taps still close the picker but report nothing.
	 */
	private AirportSelectionListener listener;

	/**
	 * Creates a new instance for the given mode
	 */
	public static AirportAutoCompleterFragment newInstance(Mode mode) {
		AirportAutoCompleterFragment fragment = new AirportAutoCompleterFragment();

		Bundle bundle = new Bundle();
		// Kept in the arguments bundle so the mode is read back in onCreate after the fragment is
		// recreated.
		bundle.putSerializable("KEY_MODE", mode);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			this.mode = (Mode) getArguments().getSerializable("KEY_MODE");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.ifl_fragment_airport_auto_completer,
				container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Every view must be bound before refreshSections below, which reads all of these fields.
		this.backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
		this.searchEditText = (ClearableEditText) view
				.findViewById(R.id.et_search_airport);

		this.defaultOptionsLayout = (LinearLayout) view
				.findViewById(R.id.ll_default_options);
		this.recentSearchesLabel = (TextView) view
				.findViewById(R.id.tv_recent_searches);
		this.recentSearchesLayout = (LinearLayout) view
				.findViewById(R.id.ll_recent_searches_airports);
		this.recentSearchesSeparator = view.findViewById(R.id.v_recent_searches_sep);

		this.nearByAirportsLabel = (TextView) view.findViewById(R.id.tv_near_by_airports);
		this.nearByAirportsLayout = (LinearLayout) view
				.findViewById(R.id.ll_near_by_airports);
		this.nearBySeparator = view.findViewById(R.id.v_near_by_sep);

		this.popularAirportsLabel = (TextView) view
				.findViewById(R.id.tv_popular_airports);
		this.popularAirportsLayout = (LinearLayout) view
				.findViewById(R.id.ll_popular_airports);

		this.autoCompleterOptionsLayout = (LinearLayout) view
				.findViewById(R.id.ll_auto_completer_options);

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.hideKeyboard(getActivity());
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
			}
		});

		// Fills the default sections before any text is typed.
		refreshSections();
		CommonUtils.showKeyboard(getActivity(), searchEditText);

		if (Mode.DEPART_AIRPORT.equals(mode)) {
			searchEditText.setHint("Origin name or code");
		} else {
			searchEditText.setHint("Destination name or code");
		}

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Cancelling the pending message first means only the last edit within the
				// debounce window fires. For example, typing "DELH" quickly schedules a search at
				// "DEL", then replaces it with one at "DELH", so one query runs.
				searchHandler.removeMessages(MSG_SEARCH_AIRPORT);
				if (s != null && s.toString().length() >= 3) {
					searchHandler.sendEmptyMessageDelayed(MSG_SEARCH_AIRPORT,
							DURATION_DEBOUNCE);
				} else {
					// Below three characters the default sections come back, and destroying the
					// loader stops an earlier query's result from being shown over them.
					refreshSections();
					getLoaderManager().destroyLoader(LOADER_ID);
				}
			}
		});
	}

	/**
	 * Returns null, not an empty list, for null or empty input. Each airport equal to one in
	 * recentAirports is skipped, so when every cached airport is already recent the result is an
	 * empty list.
	 */
	private List<AutoCompleterAirport> convertAirports(List<Airport> airports) {
		List<AutoCompleterAirport> filteredAutoCompleteAirports = null;
		if (airports != null && !airports.isEmpty()) {
			filteredAutoCompleteAirports = new ArrayList<AutoCompleterAirport>();
			for (Airport airport : airports) {
				AutoCompleterAirport autoCompleterAirport = AutoCompleterAirport
						.buildAutoCompleteAirport(airport);

				if ((recentAirports != null && recentAirports
						.contains(autoCompleterAirport))) {
					continue;
				}

				filteredAutoCompleteAirports
						.add(autoCompleterAirport);
			}
		}
		return filteredAutoCompleteAirports;
	}

	/**
	 * Builds the popular airports list, leaving out recent and nearby airports
	 */
	private List<AutoCompleterAirport> updatePopularAirports() {

		// A fresh list is built on every call and stored in the field; the returned value is not
		// used by the callers. With DEL and BOM among the recent airports, the other 8 defaults
		// remain.
		popularAirports = new ArrayList<AutoCompleterAirport>();

		for (AutoCompleterAirport airport : DefaultAirports.ALL_AIRPORTS) {

			if ((recentAirports != null && recentAirports.contains(airport))
					|| (nearByAirports != null && nearByAirports
							.contains(airport))) {
				continue;
			}

			popularAirports.add(airport);
		}
		return popularAirports;
	}
	
	private void loadNearbyAirports() {
		// The cached list is tried first; only when it yields nothing, including when every cached
		// airport is already recent, does an async load start.
		this.nearByAirports = convertAirports(NearbyAirportCache.getInstance().getNearbyAirports());
		
		if (nearByAirports == null || nearByAirports.isEmpty()) {
			// The callback may run after refreshSections has returned, so it redraws the nearby
			// and popular sections itself.
			NearbyAirportCache.getInstance().loadNearbyAirports(getActivity(), getLoaderManager(), new ResultCallback() {
				
				@Override
				public void onResult(Object payload) {
					LoaderResult result = (LoaderResult) payload;
					
					if (result.isSuccess()) {
						// The payload's data is cast without a check and assumed to be a list of
						// Airport.
						List<Airport> rawAirports = (List<Airport>) result.getData();
						nearByAirports = convertAirports(rawAirports);
						showNearbyAirports();
						// Popular excludes nearby airports, so it has to be rebuilt once they
						// arrive.
						updatePopularAirports();
						showPopularAirports();
					} else if (result.isFailure()) {
						// On failure the sections stay as they were.
						result.getException().printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Refresh the default section
	 */
	private void refreshSections() {

		// Hides any search results and brings back the default sections.
		this.autoCompleterOptionsLayout.setVisibility(View.GONE);
		this.defaultOptionsLayout.setVisibility(View.VISIBLE);

		// Fill Recent Section
		if (recentAirports == null || recentAirports.isEmpty()) {
			try {
				// Takes the 20 newest saved searches, newest first. Each gives a depart and an
				// arrive airport and duplicates are skipped, so at most 40 airports result,
				// ordered by first appearance.
				List<SavedFlightSearchRequest> searchRequests = TravelDatabaseHelper
						.getInstance(getActivity()).getSavedSearchDao().queryBuilder()
						.orderBy("search_date", false).limit(20L).query();
				// With no saved searches the field keeps its earlier value and the section hides.
				if (!searchRequests.isEmpty()) {
					List<AutoCompleterAirport> airports = new ArrayList<AutoCompleterAirport>();
					for (FlightSearchRequest searchRequest : searchRequests) {
						AutoCompleterAirport departAirport = AutoCompleterAirport
								.buildAutoCompleteAirport(searchRequest
										.getDepartAirport());
						AutoCompleterAirport arriveAirport = AutoCompleterAirport
								.buildAutoCompleteAirport(searchRequest
										.getArriveAirport());
						if (!airports.contains(departAirport)) {
							airports.add(departAirport);
						}
						if (!airports.contains(arriveAirport)) {
							airports.add(arriveAirport);
						}
					}

					recentAirports = airports;
				}
			} catch (SQLException e) {
				// A database error leaves recentAirports as it was.
				e.printStackTrace();
			}
		}
		showRecentAirports();

		// Nearby airports are offered only when choosing a departure; clearing the list in arrival
		// mode hides that section.
		if (!Mode.DEPART_AIRPORT.equals(mode)) {
			nearByAirports = null;
		} else if (nearByAirports == null || nearByAirports.isEmpty()) {
			loadNearbyAirports();
		}
		
		showNearbyAirports();

		// Fill Popular Section
		if (popularAirports == null || popularAirports.isEmpty()) {
			updatePopularAirports();
		}
		showPopularAirports();
	}
	
	

	/**
	 * A copy of the data is rendered. An empty list hides both containers, leaving only the search
	 * box.
	 */
	private synchronized void showSearchResults(List<AutoCompleterAirport> airports) {
		if (airports != null && !airports.isEmpty()) {
			ArrayList<AutoCompleterAirport> autoCompleterAirports = new ArrayList<AutoCompleterAirport>(airports);
			defaultOptionsLayout.setVisibility(View.GONE);
			autoCompleterOptionsLayout.removeAllViews();
			autoCompleterOptionsLayout.setVisibility(View.VISIBLE);
			populateList(autoCompleterAirports, autoCompleterOptionsLayout);
		} else {
			defaultOptionsLayout.setVisibility(View.GONE);
			autoCompleterOptionsLayout.setVisibility(View.GONE);
		}
	}

	private synchronized void showPopularAirports() {
		if (popularAirports != null && !popularAirports.isEmpty()) {
			popularAirportsLabel.setVisibility(View.VISIBLE);
			// Every show method removes the old rows before repopulating, so repeated refreshes do
			// not stack duplicate rows.
			popularAirportsLayout.removeAllViews();
			popularAirportsLayout.setVisibility(View.VISIBLE);

			populateList(popularAirports, popularAirportsLayout);
		} else {
			popularAirportsLabel.setVisibility(View.GONE);
			popularAirportsLayout.setVisibility(View.GONE);
		}
	}

	private synchronized void showRecentAirports() {
		if (recentAirports != null && !recentAirports.isEmpty()) {
			recentSearchesLabel.setVisibility(View.VISIBLE);
			recentSearchesLayout.removeAllViews();
			recentSearchesLayout.setVisibility(View.VISIBLE);

			populateList(recentAirports, recentSearchesLayout);
			// The separator follows the section's visibility, so a hidden section leaves no stray
			// divider.
			recentSearchesSeparator.setVisibility(View.VISIBLE);
		} else {
			recentSearchesLabel.setVisibility(View.GONE);
			recentSearchesLayout.setVisibility(View.GONE);
			recentSearchesSeparator.setVisibility(View.GONE);
		}
	}

	private synchronized void showNearbyAirports() {
		if (nearByAirports != null && !nearByAirports.isEmpty()) {
			nearByAirportsLabel.setVisibility(View.VISIBLE);
			nearByAirportsLayout.removeAllViews();
			nearByAirportsLayout.setVisibility(View.VISIBLE);
			
			populateList(nearByAirports, nearByAirportsLayout);
			nearBySeparator.setVisibility(View.VISIBLE);
		} else {
			nearByAirportsLabel.setVisibility(View.GONE);
			nearByAirportsLayout.setVisibility(View.GONE);
			nearBySeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * Set airport selection listener to get a callback on selecting an airport
	 */
	public void setListener(AirportSelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Populates the list for with airport suggestions in the given layout
	 */
	private void populateList(List<AutoCompleterAirport> airports,
			LinearLayout layout) {
		// The running count finds the last row, whose divider is hidden; with 3 airports only the
		// third row loses its separator.
		int size = airports.size();
		int i = 0;
		for (final AutoCompleterAirport airport : airports) {
			i += 1;
			LinearLayout airportListItemLayout = (LinearLayout) LayoutInflater
					.from(getActivity())
					.inflate(
							R.layout.ifl_auto_complete_airport_list_item2,
							layout, false);
			TextView airportCode = (TextView) airportListItemLayout
					.findViewById(R.id.tv_auto_complete_code);
			TextView airportName = (TextView) airportListItemLayout
					.findViewById(R.id.tv_auto_complete_name);
			View airportNameSep = airportListItemLayout
					.findViewById(R.id.v_airport_name);
			airportCode.setText(airport.getCode());
			airportName.setText(airport.getName());
			if (size == i) {
				airportNameSep.setVisibility(View.GONE);
			}
			layout.addView(airportListItemLayout);

			airportListItemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonUtils.hideKeyboard(getActivity());

					// The picker is popped before the listener is called, whether or not a
					// listener is set.
					if (getFragmentManager() != null)
						getFragmentManager().popBackStack();
					if (listener != null) {
						try {
							// The full airport is fetched from the local database by code, taking
							// the first match; when none is found, or the query fails, the
							// listener is not called.
							AirportDetail airportDetail = TravelDatabaseHelper.getInstance(
									getActivity()).getAirportDetailDao().queryBuilder().where()
									.eq("code", airport.getCode())
									.queryForFirst();
							if (airportDetail != null) {
								listener.onAirportSelected(
										airportDetail.toAirport(), mode);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	// Loader
	private static final int LOADER_ID = 1;

	/**
	 * Static, so it keeps no reference to the fragment; the query text is fixed when the loader is
	 * built.
	 */
	private static final class AirportSearchLoader extends
			AsyncTaskLoader<List<AutoCompleterAirport>> {

		private String searchText;

		public AirportSearchLoader(Context context, String query) {
			super(context);
			searchText = query;
		}

		@Override
		public List<AutoCompleterAirport> loadInBackground() {
			// Runs on the loader's background thread, so the network call stays off the main
			// thread.
			return fetchAirports();
		}

		private List<AutoCompleterAirport> fetchAirports() {
			// The search text is URL-encoded before being appended as the query parameter.
			String url = NetworkUtils.getBaseUrl() + "/api/flights/locations/search?apiKey=API_KEY_PLACEHOLDER&q=" + UrlUtils.encode(searchText);
			try {
				JSONObject response = NetworkClient.getInstance().fetch(JSONObject.class, url, 1);
				List<AutoCompleterAirport> autoCompleterAirportList = new ArrayList<AutoCompleterAirport>();
				// Reads the "r" array and builds one airport per item from its "n" name and "c"
				// code, keeping the server's order.
				JSONArray airportArray = response.getJSONArray("r");
				for (int i = 0; i < airportArray.length(); i += 1) {
					JSONObject jsonObject = airportArray.getJSONObject(i);
					String code = JsonUtils.getString(jsonObject, "c");
					String name = JsonUtils.getString(jsonObject, "n");
					autoCompleterAirportList.add(new AutoCompleterAirport(name, code));
				}
				return autoCompleterAirportList;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Any network or JSON error ends here with null, which onLoadFinished ignores.
			return null;
		}
	}

	private LoaderManager.LoaderCallbacks<List<AutoCompleterAirport>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<AutoCompleterAirport>>() {

		@Override
		public Loader<List<AutoCompleterAirport>> onCreateLoader(
				int i, Bundle bundle) {
			// The bundle always comes from searchHandler, which puts the search text under
			// KEY_SEARCH_TEXT.
			return new AirportSearchLoader(getActivity(), bundle
					.getString(KEY_SEARCH_TEXT));
		}

		@Override
		public void onLoadFinished(
				Loader<List<AutoCompleterAirport>> listLoader,
				List<AutoCompleterAirport> data) {
			// A null result leaves whatever the screen already shows.
			if (data != null) {
				showSearchResults(data);
			}
		}

		@Override
		public void onLoaderReset(
				Loader<List<AutoCompleterAirport>> listLoader) {
		}
	};

	private Handler searchHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			// A message that arrives after the fragment is detached is dropped, so no loader is
			// started for a gone screen.
			if (isAdded()) {
				if (msg.what == MSG_SEARCH_AIRPORT) {
					Bundle args = new Bundle();
					// The text is read when the message fires, not when it was scheduled, so the
					// query uses the latest input.
					args.putString(KEY_SEARCH_TEXT,
							StringUtils.asString(searchEditText.getText()));
					// restartLoader alone does not start this loader, because it does not override
					// onStartLoading; forceLoad begins the background query.
					getLoaderManager().restartLoader(LOADER_ID, args, loaderCallbacks).forceLoad();
				}
			}
			return true;
		}
	});

	/**
	 * Debounce delay in milliseconds between the last edit and the search.
	 */
	private static final long DURATION_DEBOUNCE = 600;
	private static final String KEY_SEARCH_TEXT = "KEY_SEARCH_TEXT";
	private static final int MSG_SEARCH_AIRPORT = 1;

	/**
	 * AirportSelectionListener interface that should be implemented by a class
	 * interested in listening to the airport which is chosen by the user in the
	 * AirportAutoCompleterFragment
	 */
	public static interface AirportSelectionListener {
		/**
		 * Is called the moment when the airport is selected
		 */
		public void onAirportSelected(Airport airport, Mode mode);
	}

	/**
	 * This denotes which airport is auto complete for between depart and arrival
	 * 
	 */
	public static enum Mode {
		DEPART_AIRPORT, ARRIVE_AIRPORT
	}

	/**
	 * Default airport that are used in {@linkplain AirportAutoCompleterFragment}
	 * 
	 */
	public static final class DefaultAirports {
		/**
		 * The constants are used through ALL_AIRPORTS, whose order is the order shown in the
		 * popular section.
		 */
		public static final AutoCompleterAirport DELHI = new AutoCompleterAirport(
				"Delhi, India - Indira Gandhi International", "DEL");

		public static final AutoCompleterAirport MUMBAI = new AutoCompleterAirport(
				"Mumbai, India - Chatrapati Shivaji International", "BOM");

		public static final AutoCompleterAirport HYDERABAD = new AutoCompleterAirport(
				"Hyderabad, India - Rajiv Gandhi International Airport", "HYD");

		public static final AutoCompleterAirport BENGALURU = new AutoCompleterAirport(
				"Bengaluru, India - Bengaluru International Airport", "BLR");

		public static final AutoCompleterAirport CHENNAI = new AutoCompleterAirport(
				"Chennai, India - Chennai International Airport", "MAA");

		public static final AutoCompleterAirport GOA = new AutoCompleterAirport(
				"Goa, India - Goa International Airport", "GOI");

		public static final AutoCompleterAirport DUBAI = new AutoCompleterAirport(
				"Dubai, United Arab Emirates - Dubai International(DXB)", "DXB");

		public static final AutoCompleterAirport SINGAPORE = new AutoCompleterAirport(
				"Singapore, Singapore - Changi(SIN)", "SIN");

		public static final AutoCompleterAirport BANGKOK = new AutoCompleterAirport(
				"Bangkok, Thailand - Bangkok(BKK)", "BKK");

		public static final AutoCompleterAirport KUALA_LUMPUR = new AutoCompleterAirport(
				"Kuala Lumpur, Malaysia - Kuala Lumpur Intl(KUL)", "KUL");

		/**
		 * Arrays.asList gives a fixed-size list; updatePopularAirports only reads it and copies
		 * entries into a new list.
		 */
		public static final List<AutoCompleterAirport> ALL_AIRPORTS = Arrays
				.asList(DELHI, MUMBAI, HYDERABAD, BENGALURU, CHENNAI, GOA,
						DUBAI, SINGAPORE, BANGKOK, KUALA_LUMPUR);
	}
}
