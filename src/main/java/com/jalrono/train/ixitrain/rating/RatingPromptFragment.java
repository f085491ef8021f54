/*
 * Shows a yes/no prompt that opens one of two follow-up dialogs and then removes itself once
 * either one reports back. "No" opens RatingFeedbackDialog and "yes" opens RatingDialogFragment,
 * with this fragment registered as the listener of each. Each callback tells its own
 * PromptListener which path was taken, records the outcome through RatingUtils.markRated, and
 * commits a transaction removing this fragment.
 */
package com.jalrono.train.ixitrain.rating;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.train.ixitrain.R;

public class RatingPromptFragment extends BaseFragment implements RatingFeedbackDialog.FeedbackListener,
        RatingDialogFragment.RatingListener {
    public static final String TAG = RatingPromptFragment.class.getSimpleName();
    public static final String CLASS_NAME = RatingPromptFragment.class.getCanonicalName();
    
    private TextView noButton, yesButton;
    
    private PromptListener listener;
    
    public static RatingPromptFragment newInstance() {
        Bundle args = new Bundle();
        
        RatingPromptFragment fragment = new RatingPromptFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rating,null,false);
        bindViews(view);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(isAdded()) {
                        // Passes true to the feedback dialog's factory and registers this fragment
                        // to hear when feedback is submitted.
                        RatingFeedbackDialog fragment = RatingFeedbackDialog.newInstance(true);
                        fragment.setListener(RatingPromptFragment.this);
                        fragment.show(getFragmentManager(), RatingFeedbackDialog.QUALIFIED_TAG);
                    }
                } catch(IllegalStateException e) {
                    
                }
            }
        });
        
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (isAdded()) {
                        RatingDialogFragment fragment = RatingDialogFragment.newInstance();
                        fragment.setListener(RatingPromptFragment.this);
                        // Tagged with the dialog's canonical class name, while the feedback dialog
                        // uses its own QUALIFIED_TAG.
                        fragment.show(getFragmentManager(), RatingDialogFragment.CLASS_NAME);
                    }
                } catch (IllegalStateException e) {

                }
            }
        });
        
        return view;
    }
    
    private void bindViews(View view) {
        noButton = (TextView) view.findViewById(R.id.btn_no);
        yesButton = (TextView) view.findViewById(R.id.btn_yes);
    }
    
    public void setListener(PromptListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFeedbackSubmitted() {
        if(listener != null) {
            listener.onPromptAnswered(false);
        }
        // The cast requires the host activity to be an AppCompatActivity. Feedback through the
        // "no" path is always recorded as not rated.
        RatingUtils.markRated((AppCompatActivity) getActivity(), false);
        getFragmentManager().beginTransaction().remove(RatingPromptFragment.this).commit();
    }

    @Override
    public void onRatingSelected(int rating) {
        if (listener != null) {
            // True is passed for any score, even a low one, because it only reports that the "yes"
            // path was taken.
            listener.onPromptAnswered(true);
        }
        // Scores 4 and 5 are recorded as rated (true), and scores 1 to 3 are recorded as false,
        // the same as the feedback path.
        if (rating >= 4) {
            RatingUtils.markRated((AppCompatActivity) getActivity(), true);
        } else {
            RatingUtils.markRated((AppCompatActivity) getActivity(), false);
        }
        getFragmentManager().beginTransaction().remove(RatingPromptFragment.this).commit();
    }
    
    public interface PromptListener {
        void onPromptAnswered(boolean yes);
    }
}
