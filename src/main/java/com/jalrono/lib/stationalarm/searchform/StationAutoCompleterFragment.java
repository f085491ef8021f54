/*
 * Lets the user type a station name and pick a match from a list fetched from a remote
 * autocomplete service. Each text change cancels any pending search message, and text of two or
 * more characters schedules a new one after a short delay. When the handler fires, it restarts a
 * loader that fetches and parses a JSON array off the main thread. The results replace the adapter
 * contents and switch between the list and a no-results label. Tapping a row passes the station to
 * the Callbacks set through setCallbacks, then pops the back stack.
 */
package com.jalrono.lib.stationalarm.searchform;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.lib.stationalarm.R;
import com.jalrono.lib.stationalarm.UrlBuilder;
import com.jalrono.lib.stationalarm.common.entity.StationAutoCompleterEntity;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.UrlUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Auto completer fragment for train stations.
 */
public class StationAutoCompleterFragment
        extends Fragment {

    public static final String TAG = StationAutoCompleterFragment.class.getSimpleName();
    public static final String TAG2 = StationAutoCompleterFragment.class.getCanonicalName();
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_SEARCH_TEXT = "KEY_SEARCH_TEXT";
    /**
     * Delay in milliseconds between the last keystroke and the search. Typing again within it
     * replaces the pending message, so only the final text is searched.
     */
    private static final long DELAY_SEARCH = 100l;
    public static final int ID_LOADER_AUTOCOMPLETER = 1;
    /**
     * Message id the text watcher uses to find and remove a pending search, and the handler uses
     * to recognise one.
     */
    private static final int ID_MSG_SEARCH = 1;
    private TextView cetSearchText;
    private TextView tvNoResultsFound;
    private ListView lvAutoCompleter;
    private Adapter adapter;
    private Handler handler;
    private Callbacks callbacks;
    public StationAutoCompleterFragment() {
        // The no-argument Handler binds to the looper of the constructing thread. The delayed
        // search then runs on that thread, and it reads the search field and drives the loader
        // manager from there.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A message that arrives after the fragment has detached from its activity is
                // ignored.
                if (msg.what == ID_MSG_SEARCH && getActivity() != null) {
                    if (!NetworkUtils.isConnected(getActivity())) {
                        FeedbackUtils.showNoNetworkMessage(getActivity());
                    } else {
                        Bundle bundle = new Bundle();
                        // The text is read when the message fires rather than when it was
                        // scheduled, so it reflects everything typed during the delay.
                        bundle.putString(KEY_SEARCH_TEXT, StringUtils.asString(cetSearchText.getText()));
                        // restartLoader drops any load already running under the same id, so an
                        // older query's result is not delivered. forceLoad is called because an
                        // AsyncTaskLoader does not begin loading by itself.
                        getLoaderManager().restartLoader(ID_LOADER_AUTOCOMPLETER, bundle, callbacksAutoCompleter).forceLoad();
                    }
                }
                return true;
            }
        });
    }

    /**
     * The arguments bundle must be present because setUpToolBar reads KEY_TITLE from it. Here the
     * title is an empty string.
     */
    public static StationAutoCompleterFragment newInstance() {
        StationAutoCompleterFragment fragment = new StationAutoCompleterFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TITLE, "");
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm_fragment_autocompleter, container, false);
        setUpToolBar(view);
        initViews(view);
        // The adapter starts empty, and rows only arrive through onLoadFinished.
        adapter = new Adapter(getActivity(), new ArrayList<StationAutoCompleterEntity>());
        lvAutoCompleter.setAdapter(adapter);
        lvAutoCompleter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StationAutoCompleterEntity selectedStation = adapter.getItem(position);
                if (callbacks != null) {
                    FeedbackUtils.hideSoftKeyboard(getActivity());
                    callbacks.onResultSelected(selectedStation);
                }
                // Popping the top back-stack entry closes this screen when it was added to the
                // back stack. This happens whether or not callbacks were set.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        cetSearchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                handler.removeMessages(ID_MSG_SEARCH);
                // For example, "ab" schedules a search, while "a" or an empty field cancels one.
                // For the shorter text the loader is destroyed so that an in-flight query cannot
                // report back.
                if (s != null && s.toString().length() >= 2) {
                    handler.sendEmptyMessageDelayed(ID_MSG_SEARCH, DELAY_SEARCH);
                } else {
                    // getLoaderManager needs the fragment to be attached, so a text change during
                    // teardown just returns.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    getLoaderManager().destroyLoader(ID_LOADER_AUTOCOMPLETER);
                }
            }
        });

        return view;

    }

    private void setUpToolBar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The title comes from the arguments set in newInstance.
        toolbar.setTitle(getArguments().getString(KEY_TITLE));
        toolbar.setNavigationIcon(R.drawable.cmp_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The keyboard is raised once the view exists, so the search field can take input right
        // away.
        FeedbackUtils.showKeyboard(getActivity(), cetSearchText);
    }

    private void initViews(View view) {
        cetSearchText = (TextView) view.findViewById(R.id.cet_search_text);
        cetSearchText.setTypeface(FontUtils.getInputTypeface());

        tvNoResultsFound = (TextView) view.findViewById(R.id.tv_no_results_found);
        tvNoResultsFound.setTypeface(FontUtils.getTextTypeface());

        lvAutoCompleter = (ListView) view.findViewById(R.id.lv_auto_completer);
    }

    /**
     * Connects the loader to the list. The search text travels in the args bundle built by the
     * handler, and results are applied on the main thread.
     */
    private LoaderManager.LoaderCallbacks<List<StationAutoCompleterEntity>> callbacksAutoCompleter = new LoaderManager.LoaderCallbacks<List<StationAutoCompleterEntity>>() {
        @Override
        public Loader<List<StationAutoCompleterEntity>> onCreateLoader(int id, Bundle args) {
            return new PackageAutoCompleterLoader(getActivity(), args.getString(KEY_SEARCH_TEXT));
        }

        @Override
        public void onLoadFinished(Loader<List<StationAutoCompleterEntity>> loader, List<StationAutoCompleterEntity> data) {
            // Null means the fetch or parse failed, and the rows already shown stay as they are.
            // An empty but non-null list shows the no-results label instead of the list.
            if (data != null) {
                adapter.clear();
                adapter.addAll(data);
                if (adapter.isEmpty()) {
                    tvNoResultsFound.setVisibility(View.VISIBLE);
                    lvAutoCompleter.setVisibility(View.GONE);
                } else {
                    tvNoResultsFound.setVisibility(View.GONE);
                    lvAutoCompleter.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<StationAutoCompleterEntity>> loader) {
        }
    };

    @Override
    public void onDestroy() {
        // The keyboard is hidden only while the activity is not going away. The activity window's
        // token is used, since the fragment view is detached by now.
        if (getActivity() != null && !getActivity().isFinishing()) {
            FeedbackUtils.hideKeyboard(getActivity(), getActivity().getWindow().getDecorView().getWindowToken());
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // A pending search is removed here because its handler reads cetSearchText, which belongs
        // to the view being torn down.
        handler.removeMessages(ID_MSG_SEARCH);
        super.onDestroyView();
    }

    /**
     * Static nested class, so the background work holds no reference to the fragment. It gets
     * everything it needs, the context and the query, when it is created.
     */
    private static class PackageAutoCompleterLoader
            extends AsyncTaskLoader<List<StationAutoCompleterEntity>> {

        private String searchText;

        public PackageAutoCompleterLoader(Context context, String searchText) {
            super(context);
            this.searchText = searchText;
        }

        @Override
        public List<StationAutoCompleterEntity> loadInBackground() {
            try {
                // The query is URL-encoded before it is placed into the autocomplete URL. The
                // result is expected to be a JSON array of station objects.
                JSONArray jsonArray = HttpClient.getInstance().fetch(JSONArray.class, UrlBuilder.getStationAutoCompleteUrl(UrlUtils.encode(searchText)), 1);
                if (jsonArray != null) {
                    List<StationAutoCompleterEntity> stations = new ArrayList<StationAutoCompleterEntity>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        StationAutoCompleterEntity station = new StationAutoCompleterEntity();
                        // getString throws JSONException when a key is missing. One bad entry
                        // therefore abandons the whole list, and the method returns null.
                        station.setXid(json.getString("xid"));
                        station.setLongitude(json.getString("lon"));
                        station.setLatitude(json.getString("lat"));
                        station.setCity(json.getString("c"));
                        station.setAirportCode(json.getString("a"));
                        station.setText(json.getString("e"));
                        stations.add(station);
                    }
                    return stations;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached on a null response, an IOException or a JSONException, and onLoadFinished
            // then leaves the list unchanged.
            return null;
        }
    }

    /**
     * Inner rather than static, since rows are inflated through the fragment's getActivity().
     */
    private class Adapter
            extends ArrayAdapter<StationAutoCompleterEntity> {

        public Adapter(Context context, List<StationAutoCompleterEntity> recentAirports) {
            super(context, 0, recentAirports);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView tvText;
            TextView tvDetailText;
            TextView tvSectionHeader;
            // Typefaces are applied only when a row is first inflated. Recycled rows keep them, so
            // they only need their views looked up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_row_autocompleter, null);
                tvText = (TextView) convertView.findViewById(R.id.tv_text);
                tvText.setTypeface(FontUtils.getTextTypeface());
                tvDetailText = (TextView) convertView.findViewById(R.id.tv_detail_text);
                tvDetailText.setTypeface(FontUtils.getTextTypeface());
                tvSectionHeader = (TextView) convertView.findViewById(R.id.tv_section_header);
                tvSectionHeader.setTypeface(FontUtils.getHeaderTypeface());
            } else {
                tvText = (TextView) convertView.findViewById(R.id.tv_text);
                tvSectionHeader = (TextView) convertView.findViewById(R.id.tv_section_header);
                tvDetailText = (TextView) convertView.findViewById(R.id.tv_detail_text);
            }

            // Only the main text is bound from the station.
            StationAutoCompleterEntity entity = getItem(position);
            tvText.setText(entity.getText());
            tvText.setVisibility(View.VISIBLE);
            return convertView;
        }

        /**
         * Appends each item in order, then notifies observers so the list redraws with the new
         * rows.
         */
        public void addAll(List<StationAutoCompleterEntity> autoCompleterAirports) {
            for (StationAutoCompleterEntity item : autoCompleterAirports) {
                add(item);

            }
            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host to receive the station the user tapped.
     */
    public interface Callbacks {
        void onResultSelected(StationAutoCompleterEntity selectedStation);
    }

}
