/*
 * Hosts one level of a help-center question tree. The launching intent's action decides what the
 * hosted DecisionTreeFragment shows: it either fetches root questions for a provider and product
 * type, or it lists the sub-questions of a question passed in. The activity registers itself as
 * the fragment's selection listener. Each selection either starts another instance of this
 * activity one level deeper or opens the detail activity, and both paths forward the itinerary,
 * question and provider info as extras. On recreation, a fragment restored under its tag is kept
 * and only gets its listener set again.
 */
package com.jalrono.sdk.flight.ui.booking.helpcenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.ProductType;
import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.ProviderInfo;
import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.Question;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.base.BaseAppCompatActivity;

import java.util.List;

public class DecisionTreeActivity extends BaseAppCompatActivity implements
  DecisionTreeFragment.QuestionSelectListener {

    public static final String FRAGMENT_TAG = DecisionTreeFragment.class.getSimpleName();
    /**
     * Package-private so DecisionTreeDetailAcivity reads the question, provider info and itinerary
     * under these same extra names.
     */
    static final String KEY_ITINERARY = "KEY_ITINERARY";
    /**
     * Intents built in onQuestionSelected put neither this extra nor the provider id, so on those
     * screens the product type reads as null and the provider id falls back to 0.
     */
    private static final String KEY_PRODUCT_TYPE = "KEY_PRODUCT_TYPE";
    private static final String KEY_PROVIDER_ID = "KEY_PROVIDER_ID";
    static final String KEY_QUESTION = "KEY_QUESTION";
    static final String KEY_PROVIDER_INFO = "KEY_PROVIDER_INFO";
    /**
     * Read once from the launching intent and passed unchanged into every screen opened from here.
     */
    public Itinerary itinerary;


    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifl_activity_decision_tree);

        itinerary = (Itinerary) getIntent().getSerializableExtra(KEY_ITINERARY);

        // The action is compared with the enum constant's name. An intent carrying any other
        // action matches neither branch and leaves the container empty.
        if (getIntent().getAction().equals(Action.LOAD_FROM_PRODUCT.toString())) {

            // A new fragment is built even when the activity is being recreated; it is only added
            // if no restored fragment is found.
            DecisionTreeFragment fragment =
              DecisionTreeFragment.newInstance(getIntent().getIntExtra(KEY_PROVIDER_ID, 0),
                (ProductType) getIntent().getSerializableExtra(KEY_PRODUCT_TYPE),
                DecisionTreeFragment.Mode.LOAD_FROM_PRODUCT);
            fragment.setListener(this);
            getSupportActionBar().setTitle("Need Help");
            // Adding unconditionally after recreation would place a second fragment in the same
            // container under the same tag, on top of the restored one.
            if (!reattachRestoredFragment(savedInstanceState)) {
                getSupportFragmentManager().beginTransaction()
                  .add(R.id.fl_container_fragment, fragment, DecisionTreeFragment.canonicalName)
                  .commitAllowingStateLoss();
            }
        } else if (getIntent().getAction().equals(Action.LOAD_FROM_QUESTIONS.toString())) {

            // The question's header becomes the title and its sub-questions become the list, so
            // the fragment in LOAD_FROM_LIST mode never runs the loader.
            Question question = (Question) getIntent().getSerializableExtra(KEY_QUESTION);
            getSupportActionBar().setTitle(question.getHeader());
            List<Question> subQuestions = question.getSubQuestions();

            DecisionTreeFragment fragment = DecisionTreeFragment.newInstanceWithQuestions(
              getIntent().getIntExtra(KEY_PROVIDER_ID, 0),
              (ProductType) getIntent().getSerializableExtra(KEY_PRODUCT_TYPE), subQuestions,
              (ProviderInfo) getIntent().getSerializableExtra(KEY_PROVIDER_INFO),
              DecisionTreeFragment.Mode.LOAD_FROM_LIST);
            fragment.setListener(this);

            if (!reattachRestoredFragment(savedInstanceState)) {
                getSupportFragmentManager().beginTransaction()
                  .add(R.id.fl_container_fragment, fragment, DecisionTreeFragment.canonicalName)
                  .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Returns true only when the activity is recreated and the fragment manager already holds a
     * fragment under the canonical-name tag. The listener lives in a plain field outside the
     * arguments, so it has to be set again here. On a first start it returns false and the caller
     * adds the new fragment.
     */
    private boolean reattachRestoredFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return false;
        }
        DecisionTreeFragment restored = (DecisionTreeFragment) getSupportFragmentManager()
          .findFragmentByTag(DecisionTreeFragment.canonicalName);
        if (restored == null) {
            return false;
        }
        restored.setListener(this);
        return true;
    }

    /**
     * When a question has both sub-questions and content, the list branch wins. If there are no
     * sub-questions and the content is empty, the tap does nothing.
     */
    @Override public void onQuestionSelected(Question question, ProviderInfo providerInfo) {
        // sub-questions open another list screen, questions with content open the detail screen
        if (question.getSubQuestions() != null && !question.getSubQuestions().isEmpty()) {

            Intent intent = new Intent(this, DecisionTreeActivity.class);
            // Setting this action makes the new instance take the LOAD_FROM_QUESTIONS branch of
            // onCreate.
            intent.setAction(Action.LOAD_FROM_QUESTIONS.toString());
            intent.putExtra(KEY_QUESTION, question);
            intent.putExtra(KEY_PROVIDER_INFO, providerInfo);
            intent.putExtra(KEY_ITINERARY, itinerary);
            startActivity(intent);
        } else if (StringUtils.isNotEmpty(question.getContent())) {
            Intent intent = new Intent(this, DecisionTreeDetailAcivity.class);
            intent.putExtra(KEY_QUESTION, question);
            intent.putExtra(KEY_PROVIDER_INFO, providerInfo);
            intent.putExtra(KEY_ITINERARY, itinerary);
            startActivity(intent);
        }
    }

    /**
     * The constant names serve as the intent action strings checked in onCreate.
     */
    public enum Action {
        LOAD_FROM_PRODUCT, LOAD_FROM_QUESTIONS
    }
}
