/*
 * Shows a search bar with back and clear icons and passes what the user types to a registered
 * OnSearchQueryListener. newInstance stores the hint in the arguments bundle. onCreateView
 * inflates the layout and hands it to setupViews, which reads that hint, wires the two buttons and
 * attaches the text watcher. Blank text, the back icon and destruction of the fragment each report
 * an empty query, so the listener is left with no filter. The host must call setListener, or
 * queries go nowhere.
 */
package com.jalrono.lib.bus.searchform.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.utils.StringUtils;

public class BusSearchFragment extends Fragment {

    public static final String SIMPLE_NAME = BusSearchFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = BusSearchFragment.class.getCanonicalName();
    private static final String KEY_SEARCH_HINT = "KEY_SEARCH_HINT";
    private EditText searchEditText;
    private ImageView backButton;
    private ImageView clearButton;
    private OnSearchQueryListener listener;

    public BusSearchFragment() {
        // Required empty public constructor
    }

    /**
     * The hint goes into the arguments bundle, not a field, so setupViews can read it back after
     * the framework recreates the fragment.
     */
    public static BusSearchFragment newInstance(String hint) {
        BusSearchFragment frag = new BusSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SEARCH_HINT, hint);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * The listener is a plain field and is not kept in the bundle, so a fragment the framework
     * recreates needs it set again.
     */
    public void setListener(OnSearchQueryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.hot_fragment_search, null);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        backButton = (ImageView) view.findViewById(AppResources.IdRes.iv_back);
        clearButton = (ImageView) view.findViewById(AppResources.IdRes.iv_clear_text);
        searchEditText = (EditText) view.findViewById(AppResources.IdRes.et_search);
        searchEditText.setHint(getArguments().getString(KEY_SEARCH_HINT));

        // Focusing the field and showing the keyboard are posted to the handler, so they run after
        // onCreateView has returned. SHOW_IMPLICIT lets the system decline to show the keyboard
        // when the user has not explicitly asked for input.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                searchEditText.requestFocus();
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field goes through afterTextChanged, so the listener gets the empty
                // query from there.
                searchEditText.setText("");
                v.setVisibility(View.GONE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports an empty query, hides the keyboard using the back icon's window token,
                // then pops this fragment off the back stack. The fragment manager is checked for
                // null because the fragment may be detached by the time the posted code runs.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSearchQueryChanged("");
                        }
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(backButton.getWindowToken(), 0);
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                });

            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace counts as blank, so typing "  " hides the clear icon and sends ""
                // instead of the spaces.
                if (StringUtils.isBlank(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onSearchQueryChanged("");
                    }
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onSearchQueryChanged(s.toString());
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Sends a final empty query, so the host is left with no filter once the search bar is
        // destroyed.
        if (listener != null) {
            listener.onSearchQueryChanged("");
        }
        super.onDestroy();
    }

    /**
     * Receives the current text, or "" whenever the field is blank or cleared, the back icon is
     * pressed, or the fragment is destroyed.
     */
    public interface OnSearchQueryListener {
        void onSearchQueryChanged(String query);
    }
}
