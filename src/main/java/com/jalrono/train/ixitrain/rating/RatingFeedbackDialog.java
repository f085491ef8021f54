/*
 * Shows a feedback dialog where the user can toggle preset reasons and type free text, and then
 * sends both by email. onCreateDialog reads the reason labels, inflates and binds the views, and
 * wires listeners that share the selectedReasons list. The submit handler calls sendFeedback,
 * dismisses the dialog, then notifies the optional FeedbackListener. sendFeedback tracks an event,
 * builds a subject from the app name and version, and hands the text body plus a trips-and-device
 * dump file to AppUtils.sendFeedbackEmail. The ScrollView is pushed to its bottom on large layout
 * changes, editor actions and configuration changes.
 */
package com.jalrono.train.ixitrain.rating;

import android.app.Dialog;
import android.content.res.Configuration;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.train.ixitrain.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RatingFeedbackDialog extends DialogFragment {

    /**
     * Used as the analytics category in sendFeedback.
     */
    public static final String TAG = RatingFeedbackDialog.class
            .getSimpleName();

    /**
     * RatingUtils passes this as the fragment tag when showing the dialog.
     */
    public static final String QUALIFIED_TAG = RatingFeedbackDialog.class.getCanonicalName();

    private Button submitButton;
    private EditText feedbackInput;
    private ScrollView scrollView;
    private FeedbackListener listener;
    private TextView adsButton;
    private TextView wrongInfoButton;
    private TextView dataButton;
    private TextView batteryButton;
    private String adsLabel;
    private String uiLabel;
    private String wrongInfoLabel;
    private String dataUsageLabel;
    /**
     * Each toggle adds its label when absent and removes it when present, so a label appears at
     * most once. The order of taps becomes the order of lines in the email body.
     */
    private List<String> selectedReasons = new ArrayList<>();

    public static RatingFeedbackDialog newInstance(boolean negativeRating) {

        Bundle args = new Bundle();

        RatingFeedbackDialog fragment = new RatingFeedbackDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These labels must be loaded before any toggle can fire, because the listeners store and
        // compare these exact strings.
        dataUsageLabel = getResources().getString(R.string.data_usage);
        adsLabel = getResources().getString(R.string.ads);
        uiLabel = getResources().getString(R.string.user_interface);
        wrongInfoLabel = getResources().getString(R.string.wrong_info);
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_negative_rating_dialog, null, false);
        bindViews(rootView);

        // The root view's height minus this view's height measures how much the content area
        // shrank. For example, 1900 - 1500 = 400 passes the 200 threshold, so the scroll view
        // jumps to its end.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 200) { // if more than 200 pixels, its probably a keyboard...
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });

        // View.post defers the scroll to a later main-thread message instead of running it inside
        // the key handling. Returning true consumes the action even when the text is empty.
        feedbackInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
            public void onClick(View v) {
                try {
                    // isAdded skips the work once the fragment is detached. The email is sent
                    // before dismiss, the listener runs only after dismiss, and an
                    // IllegalStateException from any of these steps ends the handler silently.
                    if (isAdded()) {
                        String feedback = "" + feedbackInput.getText().toString();
                        sendFeedback(feedback);
                        dismiss();
                        if (listener != null) {
                            listener.onFeedbackSubmitted();
                        }
                    }
                } catch (IllegalStateException e) {

                }
            }
        });

        // Each reason view switches between a gray bordered style with tertiary text (not
        // selected) and a translucent blue style with white text (selected). This keeps its look
        // in step with selectedReasons.
        adsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedReasons.contains(adsLabel)) {
                    selectedReasons.remove(adsLabel);
                    adsButton.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
                    adsButton.setBackgroundResource(R.drawable.gray_bordered_bg);
                } else {
                    adsButton.setTextColor(getResources().getColor(android.R.color.white));
                    adsButton.setBackgroundResource(R.drawable.blue_button_bg_translucent);
                    selectedReasons.add(adsLabel);
                }
            }
        });

        // This view toggles the uiLabel entry in selectedReasons.
        batteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedReasons.contains(uiLabel)) {
                    selectedReasons.remove(uiLabel);
                    batteryButton.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
                    batteryButton.setBackgroundResource(R.drawable.gray_bordered_bg);
                } else {
                    selectedReasons.add(uiLabel);
                    batteryButton.setTextColor(getResources().getColor(android.R.color.white));
                    batteryButton.setBackgroundResource(R.drawable.blue_button_bg_translucent);
                }
            }
        });

        dataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedReasons.contains(dataUsageLabel)) {
                    selectedReasons.remove(dataUsageLabel);
                    dataButton.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
                    dataButton.setBackgroundResource(R.drawable.gray_bordered_bg);
                } else {
                    selectedReasons.add(dataUsageLabel);
                    dataButton.setTextColor(getResources().getColor(android.R.color.white));
                    dataButton.setBackgroundResource(R.drawable.blue_button_bg_translucent);
                }
            }
        });

        wrongInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedReasons.contains(wrongInfoLabel)) {
                    selectedReasons.remove(wrongInfoLabel);
                    wrongInfoButton.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
                    wrongInfoButton.setBackgroundResource(R.drawable.gray_bordered_bg);
                } else {
                    selectedReasons.add(wrongInfoLabel);
                    wrongInfoButton.setTextColor(getResources().getColor(android.R.color.white));
                    wrongInfoButton.setBackgroundResource(R.drawable.blue_button_bg_translucent);
                }
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setView(rootView);

        AlertDialog alertDialog = dialogBuilder.create();
        // ADJUST_RESIZE makes the window shrink when the keyboard opens, producing the height
        // difference the layout listener measures. STATE_HIDDEN keeps the keyboard closed when the
        // dialog first appears.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return alertDialog;
    }

    private void sendFeedback(String feedback) {

        JalronoTracker.getInstance().trackEvent(getActivity(), TAG,
                "click_feedback");

        // A new dump file is created on every submit and passed with the email text.
        File tripsAndDeviceInfo = MyPNR.getInstance().createTripsAndDeviceInfoDump();


        String emailSubject = "Your Feedback for " + AppInfo.getAppName(getActivity()) + " v"
                + AppInfo.getVersionName(getActivity())
                + " (Rating - not happy) (Android)";

        // When reasons are chosen, the body is the i_dnt_like string, each reason followed by a
        // newline, then a newline and the typed text. Reasons [A, B] with text "slow" give prefix
        // + "A\nB\n\nslow"; with no reasons the body is "\nslow".
        StringBuffer feedbackBuffer = new StringBuffer("");
        if (selectedReasons.size() > 0) {
            feedbackBuffer.append(getResources().getString(R.string.i_dnt_like));
            for (Iterator<String> iterator = selectedReasons.iterator();
                 iterator.hasNext(); ) {
                String reason = iterator.next();
                feedbackBuffer.append(reason + "\n");
            }
        }

        feedbackBuffer.append("\n" + feedback);

        AppUtils.sendFeedbackEmail(getActivity(), tripsAndDeviceInfo,
                emailSubject,
                feedbackBuffer.toString());
    }

    /**
     * Must run before any listener is attached, since onCreateDialog dereferences every field set
     * here.
     */
    private void bindViews(View root) {
        scrollView = (ScrollView) root.findViewById(R.id.negative_rating_scroll_view);
        submitButton = (Button) root.findViewById(R.id.btn_ct_submit);
        feedbackInput = (EditText) root.findViewById(R.id.edt_feedback);
        adsButton = (TextView) root.findViewById(R.id.tv_ads);
        wrongInfoButton = (TextView) root.findViewById(R.id.tv_wrong_info);
        dataButton = (TextView) root.findViewById(R.id.tv_data);
        batteryButton = (TextView) root.findViewById(R.id.tv_battery);
    }

    /**
     * Optional; without it, submitting still sends the email and dismisses the dialog.
     */
    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    /**
     * An IllegalStateException from showing, such as after the host saved its state, is ignored
     * and the dialog simply does not appear.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            super.show(fragmentManager, tag);
        } catch (IllegalStateException e) {
            //do nothing
        }
    }

    /**
     * Requires onCreateDialog to have run, because scrollView is assigned in bindViews.
     */
    public void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        scrollToBottom();
    }

    public interface FeedbackListener {

        public void onFeedbackSubmitted();
    }
}
