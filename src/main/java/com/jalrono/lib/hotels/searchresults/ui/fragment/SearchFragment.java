/*
 * Shows a search box whose hint comes from the arguments, and reports every text change to a
 * SearchQueryListener registered through setOnQueryListener. An empty query is sent when the text
 * is emptied, when the back icon is pressed, and when the fragment is destroyed. The back icon
 * also hides the keyboard and removes the fragment, either by popping the back stack or by a
 * direct remove transaction.
 */
package com.jalrono.lib.hotels.searchresults.ui.fragment;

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

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.utils.StringUtils;

public class SearchFragment extends Fragment
{
    public static final String KEY_SEARCH_HINT = "KEY_SEARCH_HINT";

    /**
     * The hint is read back with getString in initViews, so instances are expected to come from
     * this method.
     */
    public static SearchFragment newInstance(String searchHint)
    {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SEARCH_HINT, searchHint);
        fragment.setArguments(args);
        return fragment;
    }

    public static final String TAG = SearchFragment.class.getSimpleName();
    public static final String TAG2 = SearchFragment.class.getCanonicalName();

    private ImageView ivBack;
    private EditText etSearch;
    private ImageView ivClear;

    /**
     * The listener is a plain field and is not kept in the arguments, so a recreated instance has
     * none until this is called again. It may be null, and every call site checks for that.
     */
    public void setOnQueryListener(SearchQueryListener callbacks)
    {
        this.callbacks = callbacks;
    }

    private SearchQueryListener callbacks;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.hot_fragment_search, null);
        initViews(view);
        return view;
    }

    private void initViews(View view)
    {
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivClear = (ImageView) view.findViewById(R.id.iv_clear_text);
        etSearch = (EditText) view.findViewById(R.id.et_search);
        etSearch.setHint(getArguments().getString(KEY_SEARCH_HINT));

        // Focus is requested in a later message-loop pass, after the view has been returned from
        // onCreateView.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                etSearch.requestFocus();
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Setting empty text also fires the watcher, which hides this icon and reports an
                // empty query.
                etSearch.setText("");
                view.setVisibility(View.GONE);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The work is posted so that it runs after the current click has been handled.
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (callbacks != null)
                        {
                            callbacks.onQueryChange("");
                        }

                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(ivBack.getWindowToken(), 0);

                        // Pops when a back stack entry exists, and otherwise removes this fragment
                        // directly. commitAllowingStateLoss lets the removal proceed even after
                        // the state has been saved.
                        if (getFragmentManager().getBackStackEntryCount() > 0)
                        {
                            getFragmentManager().popBackStack();
                        }
                        else
                        {
                            getFragmentManager().beginTransaction().remove(SearchFragment.this).commitAllowingStateLoss();
                        }
                    }
                });
            }
        });

        etSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Each edit sends the full current text, not just the change. Empty text sends an
                // empty query and hides the clear icon.
                if (StringUtils.isEmpty(editable.toString()))
                {
                    ivClear.setVisibility(View.GONE);
                    if (callbacks != null)
                    {
                        callbacks.onQueryChange("");
                    }

                }
                else
                {
                    ivClear.setVisibility(View.VISIBLE);
                    if (callbacks != null)
                    {
                        callbacks.onQueryChange(editable.toString());
                    }

                }
            }
        });



    }

    @Override
    public void onDestroy()
    {
        // A final empty query lets the listener reset once this fragment is destroyed.
        if (callbacks != null)
        {
            callbacks.onQueryChange("");
        }
        super.onDestroy();
    }

    public interface SearchQueryListener
    {
        public void onQueryChange(String query);
    }

}
