/*
 * Shows a searchable list of landmarks, passed in through newInstance's argument bundle, and
 * reports the one tapped. Typing is debounced: each edit cancels any pending search message, and
 * for non-empty text it posts a new one DELAY_SEARCH ms later. That message filters the full list
 * by case-insensitive substring match and rebuilds the rows, while clearing the text restores the
 * full list at once. Tapping a row hands the landmark to the listener from setCallbacks and then,
 * like the back control, hides the keyboard and pops the back stack. onDestroyView drops any
 * pending search.
 */
package com.jalrono.lib.hotels.searchresults.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.cardview.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.components.framework.ResultListener;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.view.ClearableEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment to search and select a landmark.
 *
 */
public class HotelDistanceFilterFragment extends Fragment {

    public static final String TAG = HotelDistanceFilterFragment.class.getCanonicalName();

    public static final String KEY_LANDMARK_LIST = "KEY_LANDMARK_LIST";
    private static final int ID_MSG_SEARCH = 1;
    /**
     * Debounce delay in milliseconds between the last edit and the filter run.
     */
    private static final long DELAY_SEARCH = 600;

    private LinearLayout   llLandmarkContainer;
    private CardView cvLandmarkContainer;
    private ClearableEditText cetSearchText;
    private TextView           tvNoResultsFound;
    private LinearLayout llBack;

    /**
     * Optional listener; rows check it for null before reporting a tap.
     */
    private ResultListener<Landmark> callbacks;

    private List<Landmark> landmarkList;

    /**
     * The Handler(Callback) constructor binds this handler to the looper of the thread that
     * creates the fragment, so the delayed filter runs on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ID_MSG_SEARCH:
                    filterAndUpdateLandmarks();
                    break;
            }
            // Returning true marks every message as handled, including any with an unknown what
            // value.
            return true;
        }
    });

    public static final HotelDistanceFilterFragment newInstance(List<Landmark> landmarks) {
        final HotelDistanceFilterFragment fragment = new HotelDistanceFilterFragment();
        final Bundle arguments = new Bundle();
        // The cast requires the list to be Serializable, such as an ArrayList; any other list
        // throws ClassCastException here.
        arguments.putSerializable(KEY_LANDMARK_LIST, (Serializable) landmarks);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The landmarks are read back from the arguments each time the view is created, so the
        // full list is the unfiltered source for every search.
        landmarkList = (List<Landmark>) getArguments().getSerializable(KEY_LANDMARK_LIST);

        return inflater.inflate(R.layout.fragment_hotel_distance_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        AppUtils.showSoftKeyboard(getActivity(), cetSearchText);
        // The full list is shown before the text listener is attached, so this first fill does not
        // trigger a search.
        updateLandmarkList(landmarkList);

        cetSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing the pending message first means only the last edit within the delay
                // runs a filter. For example, typing "pa" and then "par" 200 ms later runs one
                // filter about 800 ms after the first key.
                handler.removeMessages(ID_MSG_SEARCH);
                if (s != null && s.toString().length() > 0) {
                    handler.sendEmptyMessageDelayed(ID_MSG_SEARCH, DELAY_SEARCH);
                } else {
                    // Empty text skips the delay and restores every landmark at once.
                    updateLandmarkList(landmarkList);
                }
            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAutoCompleterFragment();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Pending searches are dropped before the views go away, so filterAndUpdateLandmarks
        // cannot run against a destroyed view.
        handler.removeMessages(ID_MSG_SEARCH);
        super.onDestroyView();
    }

    private void filterAndUpdateLandmarks() {
        List<Landmark> autoSuggests = landmarkList;
        autoSuggests = filterLandmarks(autoSuggests);
        updateLandmarkList(autoSuggests);
    }

    private List<Landmark> filterLandmarks(List<Landmark> autoSuggests) {
        List<Landmark> filteredList = new ArrayList<>();
        for (Landmark landmark : autoSuggests) {
            // The query is read when the filter runs, not when the edit happened, and both sides
            // are lowercased in the default locale. For example, the query "AR" matches "Park".
            if (landmark.getName().toLowerCase().contains(StringUtils.asString(cetSearchText.getText()).toLowerCase())) {
                filteredList.add(landmark);
            }
        }
        return filteredList;
    }

    private void updateLandmarkList(List<Landmark> autoSuggests) {
        // Each rebuild clears the old rows, so repeated searches never stack up results.
        llLandmarkContainer.removeAllViews();
        cvLandmarkContainer.setVisibility(View.VISIBLE);

        // An empty result still shows the card, but with only the no-results text in it.
        if (autoSuggests.isEmpty()) {
            tvNoResultsFound.setVisibility(View.VISIBLE);
        } else {
            tvNoResultsFound.setVisibility(View.GONE);
            int i = 0;
            for (final Landmark landmark : autoSuggests) {
                LinearLayout  ll;
                ll = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.row_distance_filter, null);
                View view = getActivity().getLayoutInflater().inflate(R.layout.hot_layout_divider, null);
                TextView tvAutoSuggestText = (TextView) ll.findViewById(R.id.tv_landmark);

                tvAutoSuggestText.setText(landmark.getName());

                llLandmarkContainer.addView(ll);

                // A divider follows every row except the last, so 3 landmarks give row, divider,
                // row, divider, row.
                if (i != autoSuggests.size() - 1) {
                    llLandmarkContainer.addView(view);
                }
                i++;
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The landmark is reported before the fragment is popped, while the
                        // listener is still attached.
                        if (callbacks != null) {
                            callbacks.onResult(landmark);
                        }
                        removeAutoCompleterFragment();
                    }
                });
            }
        }
    }

    private void removeAutoCompleterFragment() {
        AppUtils.hideSoftKeyboard(getActivity());
        // getFragmentManager returns null once the fragment is detached, so the pop is skipped in
        // that case.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    private void initViews(View view) {
        llLandmarkContainer = (LinearLayout) view.findViewById(R.id.ll_city_container);
        cetSearchText = (ClearableEditText) view.findViewById(R.id.cet_search_text);
        llBack = (LinearLayout) view.findViewById(R.id.ll_back);
        tvNoResultsFound = (TextView) view.findViewById(R.id.tv_no_results_found);
        cvLandmarkContainer = (CardView) view.findViewById(R.id.cv_landmark_container);
    }

    public void setCallbacks(ResultListener<Landmark> callback) {
        this.callbacks = callback;
    }
}
