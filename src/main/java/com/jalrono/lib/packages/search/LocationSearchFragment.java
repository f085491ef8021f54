package com.jalrono.lib.packages.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.jalrono.lib.packages.R;
import com.jalrono.lib.packages.common.PackageUrls;
import com.jalrono.lib.packages.common.entity.PackageAutoCompleterEntity;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.UrlUtils;
import com.jalrono.lib.utils.http.CacheManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Destination search of the package form: the cities and packages whose names match what is
 * typed. The one picked goes to the listener and the screen closes.
 */
public class LocationSearchFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<PackageAutoCompleterEntity>> {

    public static final String FRAGMENT_TAG = LocationSearchFragment.class.getCanonicalName();

    private LocationSearchListener listener;

    private LinearLayout resultContainer;

    private TextView noResultsView;

    private TextView loadingView;

    public interface LocationSearchListener {
        void onLocationSelected(PackageAutoCompleterEntity entity);
    }

    public static LocationSearchFragment newInstance() {
        return new LocationSearchFragment();
    }

    public void setListener(LocationSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pkg_fragment_city_autocompleter, container, false);
        resultContainer = (LinearLayout) view.findViewById(R.id.ll_city_container);
        noResultsView = (TextView) view.findViewById(R.id.tv_no_results_found);
        loadingView = (TextView) view.findViewById(R.id.tv_loading);
        loadingView.setVisibility(View.GONE);
        view.findViewById(R.id.cv_city_container).setVisibility(View.VISIBLE);
        EditText input = (EditText) view.findViewById(R.id.cet_search_text);
        input.setHint(R.string.enter_destination);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searching starts at two characters.
                if (s.toString().trim().length() >= 2) {
                    Bundle args = new Bundle();
                    args.putString("KEY_QUERY", s.toString().trim());
                    loadingView.setVisibility(View.VISIBLE);
                    getLoaderManager().restartLoader(1, args, LocationSearchFragment.this).forceLoad();
                }
            }
        });
        view.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.showSoftKeyboard(getActivity(), view.findViewById(R.id.cet_search_text));
    }

    @Override
    public Loader<List<PackageAutoCompleterEntity>> onCreateLoader(int id, Bundle args) {
        return new SearchLoader(getActivity(), args.getString("KEY_QUERY"));
    }

    @Override
    public void onLoadFinished(Loader<List<PackageAutoCompleterEntity>> loader, List<PackageAutoCompleterEntity> entities) {
        loadingView.setVisibility(View.GONE);
        resultContainer.removeAllViews();
        noResultsView.setVisibility(entities == null || entities.isEmpty() ? View.VISIBLE : View.GONE);
        if (entities == null) {
            return;
        }
        for (final PackageAutoCompleterEntity entity : entities) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.pck_row_autocompleter, resultContainer, false);
            ((TextView) row.findViewById(R.id.tv_text)).setText(entity.getName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLocationSelected(entity);
                    }
                    dismiss();
                }
            });
            resultContainer.addView(row);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<PackageAutoCompleterEntity>> loader) {
    }

    private void dismiss() {
        AppUtils.hideSoftKeyboard(getActivity());
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Reads the matches of a query: cities by their id, packages by their oid. Null when the
     * request or its reading fails.
     */
    private static final class SearchLoader extends AsyncTaskLoader<List<PackageAutoCompleterEntity>> {

        private final String query;

        SearchLoader(Context context, String query) {
            super(context);
            this.query = query;
        }

        @Override
        public List<PackageAutoCompleterEntity> loadInBackground() {
            try {
                JSONArray results = CacheManager.getInstance().fetch(JSONArray.class,
                        PackageUrls.getAutoCompleteUrl(UrlUtils.encode(query)), 1);
                if (results == null) {
                    return null;
                }
                List<PackageAutoCompleterEntity> entities = new ArrayList<>();
                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    String id = JsonUtils.getString(result, "id");
                    String name = JsonUtils.getString(result, "name");
                    String detail = JsonUtils.getString(result, "detail");
                    entities.add("package".equals(JsonUtils.getString(result, "type"))
                            ? PackageAutoCompleterEntity.ofPackage(id, name, detail)
                            : PackageAutoCompleterEntity.ofCity(id, name, detail));
                }
                return entities;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
