/*
 * Shows the detail of one selected question. It reads the question, provider info and itinerary
 * from the extras, using the keys DecisionTreeActivity defines, and hands all three to a
 * QuestionDetailFragment.
 */
package com.jalrono.sdk.flight.ui.booking.helpcenter;

import android.os.Bundle;

import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.ProviderInfo;
import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.Question;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.base.BaseAppCompatActivity;

public class DecisionTreeDetailAcivity extends BaseAppCompatActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifl_activity_decision_tree_detail_acivity);
        getSupportActionBar().setTitle("Question");
        Question question = (Question) getIntent().getSerializableExtra(DecisionTreeActivity.KEY_QUESTION);
        ProviderInfo info = (ProviderInfo) getIntent().getSerializableExtra(DecisionTreeActivity.KEY_PROVIDER_INFO);
        Itinerary itinerary = (Itinerary) getIntent().getSerializableExtra(DecisionTreeActivity.KEY_ITINERARY);
        // After recreation the fragment manager restores the detail fragment itself, and adding
        // another one would stack a duplicate in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container_fragment,
              QuestionDetailFragment.newInstance(question,info,itinerary), QuestionDetailFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
    }
}
