/*
 * Shows a five-star rating dialog and routes the chosen score either to an emailed feedback form
 * or to the app's store page. Each star's click handler repaints all five star images, sets the
 * captions and button text, and stores the score in selectedRating, which the submit handler later
 * reads. Scores 1 to 4 reveal the feedback box, so submitting emails the comment and dismisses the
 * dialog. Score 5 hides the box, so submitting opens the market URL instead, and submitting with
 * no star chosen only shows a toast. Both successful paths dismiss first and then report the score
 * through RatingListener, and two scroll hooks keep the bottom of the form in view.
 */
package com.jalrono.train.ixitrain.rating;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.train.ixitrain.R;

import java.io.File;

public class RatingDialogFragment extends DialogFragment {
    public static final String TAG = 
            RatingDialogFragment.class.getSimpleName();
    public static final String CLASS_NAME = 
            RatingDialogFragment.class.getCanonicalName();

    private ImageView starOne, starTwo, starThree, starFour, starFive;
    private EditText feedbackEdit;
    private TextView ratingCaption, feedbackHeading;
    private LinearLayout feedbackLayout;
    private Button submitButton;
    private ScrollView scrollView;

    /**
     * Stays null until setListener is called, and every call through it is null-checked, so a
     * dialog without a listener still dismisses normally.
     */
    private RatingListener ratingListener;

    /**
     * Zero means no star has been tapped yet. The star handlers set it to 1 through 5, and the
     * submit handler branches on it.
     */
    private int selectedRating = 0;
    
    /**
     * Creates a new instance.
     * 
     * @return A new {@code RatingDialogFragment} instance
     */
    public static RatingDialogFragment newInstance() {
        return new RatingDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, because the AlertDialog built at the end of this method hosts
        // the view through setView.
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_positive_rating_dialog, null, false);

        // Must run before any listener below is attached, since every listener touches the bound
        // fields.
        bindViews(view);

        // Runs on every layout pass. If the root view is more than 200 pixels taller than this
        // view, the form is scrolled to the bottom. For example, a root of 1800 against a view of
        // 1000 gives 800, which triggers the scroll, while a gap of 150 does nothing.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = view.getRootView().getHeight() - view.getHeight();
                if (heightDiff > 200) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });

        feedbackEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The scroll is posted, so it runs after the layout pass in progress. It is
                // skipped when the box is empty, and returning true consumes every editor action
                // either way.
                if (v.getText().length() > 0) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
                return true;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (isAdded()) {
                        // isShown is true only while the feedback box and all its ancestors are
                        // visible. Stars 1 to 4 make the box visible and star 5 hides it, so this
                        // branch catches scores 1 to 4 and a score of 5 falls to the else branch.
                        if (feedbackLayout.isShown() && selectedRating > 0) {
                            sendFeedback(selectedRating, feedbackEdit.getText().toString() + "");
                            // Dismissal comes before the callback, and the callback's receiver may
                            // remove its own fragment in response.
                            dismiss();
                            if (ratingListener != null) {
                                ratingListener.onRatingSelected(selectedRating);
                            }
                        } else {
                            if (selectedRating == 5) {
                                try {
                                    // If no activity can handle the market URL, the exception is
                                    // dropped, and the event is still tracked and the dialog still
                                    // dismissed.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                            .parse(AppUtils.getMarketUrl(getActivity())));
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                }

                                JalronoTracker.getInstance().trackEvent(getActivity(),
                                        "RatingFragment", "rating_5star_clicked", "message",
                                        "Train detail");
                                dismiss();
                                if (ratingListener != null) {
                                    ratingListener.onRatingSelected(selectedRating);
                                }
                            } else {
                                // Reached when no star has been chosen, i.e. selectedRating is
                                // still 0.
                                Toast.makeText(getActivity(), R.string.please_choose_rating,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                } catch (IllegalStateException e) {

                }
            }
        });

        // Every star handler sets all five images explicitly, so only the tapped star shows its
        // colored drawable whatever was selected before. Stars 1 to 3 share the "were there
        // issues" caption and the comments heading.
        starOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starOne.setImageResource(R.drawable.one_star_color);
                starTwo.setImageResource(R.drawable.two_star_grey);
                starThree.setImageResource(R.drawable.three_star_grey);
                starFour.setImageResource(R.drawable.four_star_grey);
                starFive.setImageResource(R.drawable.five_star_grey);
                feedbackLayout.setVisibility(View.VISIBLE);
                ratingCaption.setText(R.string.were_there_issues);
                feedbackHeading.setText(R.string.comments);
                submitButton.setText(R.string.submit);
                selectedRating = 1;
            }
        });

        starTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starOne.setImageResource(R.drawable.one_star_grey);
                starTwo.setImageResource(R.drawable.two_star_color);
                starThree.setImageResource(R.drawable.three_star_grey);
                starFour.setImageResource(R.drawable.four_star_grey);
                starFive.setImageResource(R.drawable.five_star_grey);
                feedbackLayout.setVisibility(View.VISIBLE);
                ratingCaption.setText(R.string.were_there_issues);
                feedbackHeading.setText(R.string.comments);
                submitButton.setText(R.string.submit);
                selectedRating = 2;
            }
        });

        starThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starOne.setImageResource(R.drawable.one_star_grey);
                starTwo.setImageResource(R.drawable.two_star_grey);
                starThree.setImageResource(R.drawable.three_star_color);
                starFour.setImageResource(R.drawable.four_star_grey);
                starFive.setImageResource(R.drawable.five_star_grey);
                feedbackLayout.setVisibility(View.VISIBLE);
                ratingCaption.setText(R.string.were_there_issues);
                feedbackHeading.setText(R.string.comments);
                submitButton.setText(R.string.submit);
                selectedRating = 3;
            }
        });

        // Same as the lower stars except for the thanks caption and the "any feedback" heading.
        starFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starOne.setImageResource(R.drawable.one_star_grey);
                starTwo.setImageResource(R.drawable.two_star_grey);
                starThree.setImageResource(R.drawable.three_star_grey);
                starFour.setImageResource(R.drawable.four_star_color);
                starFive.setImageResource(R.drawable.five_star_grey);
                feedbackLayout.setVisibility(View.VISIBLE);
                ratingCaption.setText(R.string.thanku_for_rating);
                feedbackHeading.setText(R.string.any_feedback);
                submitButton.setText(R.string.submit);
                selectedRating = 4;
            }
        });

        // Hides the feedback box, which sends the next submit down the store branch, and relabels
        // the button. The feedback heading is left as it was, since its container is gone.
        starFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starOne.setImageResource(R.drawable.one_star_grey);
                starTwo.setImageResource(R.drawable.two_star_grey);
                starThree.setImageResource(R.drawable.three_star_grey);
                starFour.setImageResource(R.drawable.four_star_grey);
                starFive.setImageResource(R.drawable.five_star_color);
                feedbackLayout.setVisibility(View.GONE);
                ratingCaption.setText(R.string.thanku_taking_play_store);
                submitButton.setText(R.string.continu);
                selectedRating = 5;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, which feeds the layout
        // listener above, and STATE_HIDDEN keeps the keyboard closed when the dialog first
        // appears.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * Each cast must match the view type declared in fragment_positive_rating_dialog, or a
     * ClassCastException is thrown here.
     */
    private void bindViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.positive_rating_scroll_view);
        submitButton = (Button) view.findViewById(R.id.btn_ct_submit);
        ratingCaption = (TextView) view.findViewById(R.id.tv_rating_caption);
        feedbackHeading = (TextView) view.findViewById(R.id.tv_feedback_heading);
        feedbackEdit = (EditText) view.findViewById(R.id.edt_feedback);
        feedbackLayout = (LinearLayout) view.findViewById(R.id.ll_feedback);
        starOne = (ImageView) view.findViewById(R.id.iv_rating_star_one);
        starTwo = (ImageView) view.findViewById(R.id.iv_rating_star_two);
        starThree = (ImageView) view.findViewById(R.id.iv_rating_star_three);
        starFour = (ImageView) view.findViewById(R.id.iv_rating_star_four);
        starFive = (ImageView) view.findViewById(R.id.iv_rating_star_five);
    }

    /**
     * For rating 3 the subject reads "Your Feedback for <app name> v<version> (Rating - 3/5)
     * (Android)". The body is a newline followed by the typed text, and the trips and device dump
     * file is passed along to the email helper.
     */
    private void sendFeedback(int rating, String feedback) {
        JalronoTracker.getInstance().trackEvent(getActivity(),
                TAG, "click_feedback");
        File dump = MyPNR.getInstance().createTripsAndDeviceInfoDump();
        String subject = "Your Feedback for "
                + AppInfo.getAppName(getActivity())
                + " v"
                + AppInfo.getVersionName(getActivity())
                + " (Rating - "
                + rating
                + "/5)"
                + " ("
                + "Android"
                + ")";
        StringBuffer content = new StringBuffer("");
        content.append("\n" + feedback);
        AppUtils
                .sendFeedbackEmail(getActivity(), dump, subject, content.toString());
    }
    
    /**
     * The listener is held only as a field of this instance, so it must be set on each new
     * instance before it is shown.
     */
    public void setListener(RatingListener listener) {
        ratingListener = listener;
    }
    
    /**
     * Any IllegalStateException from the fragment manager is swallowed, so a show that cannot be
     * committed is silently dropped instead of crashing.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch(IllegalStateException e) {
            
        }
    }

    /**
     * Relies on scrollView being bound in onCreateDialog, so it must not be called before the
     * dialog has been created.
     */
    public void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-scrolls after a configuration change so the submit button stays in view.
        scrollToBottom();
    }
    
    /**
     * Receives the score (1 to 5) after the dialog has already been dismissed.
     */
    public interface RatingListener {
        void onRatingSelected(int rating);
    }
}
