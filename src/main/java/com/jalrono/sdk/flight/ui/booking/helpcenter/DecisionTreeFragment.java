/*
 * Lists help-center questions in one of two modes, taken from its arguments. LOAD_FROM_LIST shows
 * the sub-questions passed in with the arguments. Any other mode runs DecisionTreeLoader for the
 * provider id and product type, then shows the returned root questions. A tap on either list goes
 * to the QuestionSelectListener along with the current provider info. That info comes from the
 * arguments in list mode and from the loader response otherwise. The listener is a plain field set
 * by the host after construction, so it is lost on recreation unless the host sets it again.
 */
package com.jalrono.sdk.flight.ui.booking.helpcenter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrono.sdk.flight.base.booking.async.helpcenter.async.DecisionTreeLoader;
import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.DecisionTreeResponse;
import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.ProductType;
import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.ProviderInfo;
import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.Question;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.booking.helpcenter.childtree.RootTreeQuestionAdapter;
import com.jalrono.sdk.flight.ui.booking.helpcenter.childtree.ChildTreeQuestionAdapter;

import java.io.Serializable;
import java.util.List;

public class DecisionTreeFragment extends Fragment {
    public static final String simpleName = DecisionTreeFragment.class.getSimpleName();
    /**
     * The host activity uses this as the tag when adding the fragment and when finding it after
     * recreation.
     */
    public static final String canonicalName = DecisionTreeFragment.class.getCanonicalName();
    /**
     * These keys name entries in this fragment's own arguments bundle, separate from the
     * activity's intent extras even where the strings coincide.
     */
    private static final String KEY_PRODUCT_TYPE = "KEY_PROVIDER_TYPE";
    private static final String KEY_PROVIDER_ID = "KEY_PROVIDER_ID";
    private static final String KEY_MODE = "KEY_MODE";
    private static final String KEY_QUESTIONS = "KEY_QUESTIONS";
    private static final String KEY_PROVIDER_INFO = "KEY_PROVIDER_INFO";
    /**
     * Only one of the two lists is made visible: the sub-question list in list mode, or the root
     * list once a non-empty response arrives.
     */
    private ListView questionList;
    private ListView subQuestionList;
    private ProductType productType;
    private int providerId;
    private Mode mode;
    private List<Question> subQuestions;

    /**
     * Null until setListener runs, and taps that arrive while it is null are dropped.
     */
    QuestionSelectListener listener;
    ProviderInfo providerInfo;

    /**
     * Stores neither questions nor provider info, so in this mode providerInfo stays null until
     * the loader returns questions.
     */
    public static DecisionTreeFragment newInstance(int providerId, ProductType productType,
      Mode mode) {

        DecisionTreeFragment fragment = new DecisionTreeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PROVIDER_ID, providerId);
        bundle.putSerializable(KEY_PRODUCT_TYPE, productType);
        bundle.putSerializable(KEY_MODE, mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The cast requires the caller's list to be a Serializable implementation; any other list type
     * throws ClassCastException here.
     */
    public static DecisionTreeFragment newInstanceWithQuestions(int providerId,
      ProductType productType, List<Question> questions, ProviderInfo providerInfo,
      Mode mode) {

        DecisionTreeFragment fragment = new DecisionTreeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PROVIDER_ID, providerId);
        bundle.putSerializable(KEY_PRODUCT_TYPE, productType);
        bundle.putSerializable(KEY_QUESTIONS, (Serializable) questions);
        bundle.putSerializable(KEY_MODE, mode);
        bundle.putSerializable(KEY_PROVIDER_INFO, providerInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(QuestionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Optional entries are read only when their key is present. Without them, subQuestions and
     * providerInfo stay null.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            providerId = getArguments().getInt(KEY_PROVIDER_ID);
            productType = (ProductType) getArguments().getSerializable(KEY_PRODUCT_TYPE);
            mode = (Mode) getArguments().getSerializable(KEY_MODE);
            if (getArguments().containsKey(KEY_QUESTIONS)) {
                subQuestions = (List<Question>) getArguments().getSerializable(KEY_QUESTIONS);
            }

            if (getArguments().containsKey(KEY_PROVIDER_INFO)) {
                providerInfo =
                  (ProviderInfo) getArguments().getSerializable(KEY_PROVIDER_INFO);
            }
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ifl_fragment_decision_tree, container, false);
        questionList = (ListView) view.findViewById(R.id.lv_questions);
        subQuestionList = (ListView) view.findViewById(R.id.lv_subQuestions);

        // Both lists forward the adapter's item at the tapped position unchanged. Only the adapter
        // behind each list differs.
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Question question = (Question) parent.getItemAtPosition(position);
                if (listener != null) {
                    listener.onQuestionSelected(question,providerInfo);
                }
            }
        });

        subQuestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Question question = (Question) parent.getItemAtPosition(position);
                if (listener != null) {
                    listener.onQuestionSelected(question,providerInfo);
                }
            }
        });


        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // With the constant on the left, a null mode does not throw and falls into the loader
        // branch.
        if (Mode.LOAD_FROM_LIST == mode) {
            subQuestionList.setVisibility(View.VISIBLE);
            subQuestionList.setAdapter(new ChildTreeQuestionAdapter(getActivity(), subQuestions));
        } else {
            // restartLoader with id 1 replaces any earlier loader under that id, and forceLoad
            // starts fetching at once. Each time the view is created, a fresh request is therefore
            // made rather than reusing a cached result.
            getLoaderManager().restartLoader(1, null, loaderCallbacks).forceLoad();
        }
    }

    private LoaderManager.LoaderCallbacks<DecisionTreeResponse> loaderCallbacks =
      new LoaderManager.LoaderCallbacks<DecisionTreeResponse>() {

          @Override
          public Loader<DecisionTreeResponse> onCreateLoader(int
          id, Bundle args) {
              // Uses providerId and productType as set in onCreate, which runs before the view and
              // thus before this loader is created.
              return new DecisionTreeLoader(getActivity(), providerId, productType.getProductValue());
          }

          @Override
          public void onLoadFinished(Loader<DecisionTreeResponse> loader,
            DecisionTreeResponse data) {

              // On a null response, null questions or an empty list, the root list stays hidden
              // and providerInfo keeps its earlier value.
              if (data != null && data.getQuestions() != null && !data.getQuestions().isEmpty()) {
                  providerInfo = data.getProviderInfo();
                  questionList.setVisibility(View.VISIBLE);
                  // providerInfo is updated before the adapter is set, so any tap on the new list
                  // passes the provider info from this response.
                  questionList.setAdapter(new RootTreeQuestionAdapter(getActivity(), data.getQuestions()));
              }
          }

          @Override
          public void onLoaderReset(Loader<DecisionTreeResponse> loader) {

          }
      };

    public enum Mode {
        LOAD_FROM_PRODUCT, LOAD_FROM_LIST
    }

    /**
     * Implemented by the host to decide where a tapped question leads. It receives the provider
     * info current at tap time, which may be null.
     */
    public interface QuestionSelectListener {
        void onQuestionSelected(Question question, ProviderInfo providerInfo);
    }
}
