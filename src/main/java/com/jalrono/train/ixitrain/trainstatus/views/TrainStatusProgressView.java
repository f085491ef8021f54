/*
 * Draws one station's row of a running-train progress track: a completed bar, a remaining bar with
 * either a marker or a progress bar, a cancelled bar, a blinking current-position marker and a
 * delay label. Callers pass the train status and a station list with a position. updateState takes
 * neighbours from the main list, and updateIntermediateState mixes in intermediate stops. Both
 * hand a previous, current and next station to updateStations, which resets the layout, fills the
 * delay text and uses the reached, departed, halt and cancelled flags to pick one StationState.
 * applyState then sets visibility, weights and height for that state. setExpanded applies a state
 * and a height without any station data.
 */
package com.jalrono.train.ixitrain.trainstatus.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.trainstatus.utils.TrainStatusHelper;
import com.jalrono.train.ixitrain.trainstatus.model.TrainStation;
import com.jalrono.train.ixitrain.trainstatus.model.TrainStatus;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TrainStatusProgressView extends LinearLayout {
    /**
     * Set only when the constructor receives a non-null context; otherwise no views are bound, so
     * every other method assumes a non-null context was given.
     */
    private Context context;
    private ImageView completedSeparator;
    private LinearLayout completedProgressLayout;
    private RelativeLayout remainingProgressContainer;
    private LinearLayout remainingProgressLayout;
    private ImageView remainingSeparator;
    private TextView delayText;
    private ImageView blinkImage;
    private RelativeLayout currentPositionMarker;
    private android.view.animation.Animation blinkAnimation;
    private ProgressBar progressBar;
    private RelativeLayout remainingMarker;
    private ImageView cancelledSeparator;
    private LinearLayout cancelledLayout;

    /**
     * True only when the status has a last-updated text; showDelayTemporarily shows nothing while
     * it is false.
     */
    private boolean delayVisible;

    /**
     * Where the train is relative to this row. PAST means the next station has been reached;
     * CURRENT means this station is reached but the next one is not; NEXT means the previous
     * station is reached but this one is not; FUTURE means the previous one is not reached;
     * TERMINATED means the train stops here.
     */
    private enum StationState {
        CANCELLED, TERMINATED, PAST, NEXT, CURRENT, FUTURE



    }

    /**
     * Created with the constructing thread's looper. Message 1 means "hide the delay label";
     * returning true marks every message as handled.
     */
    private Handler delayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The label is removed from layout only after the fade finishes, so the
                        // fade itself is visible.
                        delayText.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                delayText.startAnimation(animation);

            }

            return true;
        }
    });

    public TrainStatusProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context != null) {
            this.context = context;
            // Inflating with this view as root attaches the layout's children here and returns
            // this view, so rootView and this search the same tree.
            View rootView = inflate(context, R.layout.layout_train_status_progress_view, this);
            bindViews(rootView);
        }
    }

    private void bindViews(View rootView) {
        completedProgressLayout = (LinearLayout) rootView.findViewById(R.id.ll_completed_progress);
        remainingProgressLayout = (LinearLayout) rootView.findViewById(R.id.ll_remaining_progress);
        remainingProgressContainer = (RelativeLayout) rootView.findViewById(R.id.rl_remaining_progress);
        remainingSeparator = (ImageView) rootView.findViewById(R.id.iv_separator_remaining);
        completedSeparator = (ImageView) rootView.findViewById(R.id.iv_separator_completed);
        blinkImage = (ImageView) rootView.findViewById(R.id.iv_blink);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        currentPositionMarker = (RelativeLayout) rootView.findViewById(R.id.rl_curr_pos_marker);
        remainingMarker = (RelativeLayout) rootView.findViewById(R.id.rl_remaining_marker);
        cancelledSeparator = (ImageView) rootView.findViewById(R.id.iv_separator_cancelled);
        cancelledLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancelled);
        delayText = (TextView) findViewById(R.id.tv_curr_delay);
        initBlinkAnimation();
        // Tapping the current-position marker shows the delay label again for three seconds.
        currentPositionMarker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDelayTemporarily();
            }
        });
    }

    private void initBlinkAnimation() {
        // Fades from fully opaque to transparent in 500 ms, then reverses, forever, so the marker
        // pulses once per second until its animation is cleared or replaced.
        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(500); // duration - half a second
        blinkAnimation.setInterpolator(new LinearInterpolator()); // do not alter
        // animation
        // rate
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

    }

    /**
     * Switches the completed layout, the remaining marker and the cancelled layout to their
     * intermediate-row views. The fields are overwritten for good, so later updates on this view
     * also use those views. Example with three intermediate stops: at index 0 the previous station
     * is the main current station and the next is intermediate 1; at index 2 the next is the main
     * station after currentPosition, or null if there is none.
     */
    public void updateIntermediateState(TrainStatus trainStatus, List<TrainStation> trainStations,
                                        List<TrainStation> intermediateTrainStations,
                                        int currentPosition, int intermediatePosition) {
        completedProgressLayout = (LinearLayout) findViewById(R.id.ll_completed_progress_inter);
        remainingMarker = (RelativeLayout) findViewById(R.id.rl_remaining_marker_inter);
        cancelledLayout = (LinearLayout) findViewById(R.id.ll_cancelled_inter);

        TrainStation previousStation = null;
        TrainStation nextStation = null;
        if (currentPosition < trainStations.size() - 1) {
            nextStation = trainStations.get(currentPosition + 1);
        }

        // Both positions must be valid indexes, or get() throws IndexOutOfBoundsException.
        TrainStation currentStation = trainStations.get(currentPosition);
        TrainStation currentIntermediateStation = intermediateTrainStations.get(intermediatePosition);
        if (intermediatePosition > 0) {
            previousStation = intermediateTrainStations.get(intermediatePosition - 1);
        } else {
            previousStation = currentStation;
        }

        if (intermediatePosition < intermediateTrainStations.size() - 1) {
            nextStation = intermediateTrainStations.get(intermediatePosition + 1);

        }
        updateStations(trainStatus, previousStation, currentIntermediateStation, nextStation);


    }

    /**
     * The previous station is null for the first station and the next is null for the last, which
     * selects the end-of-route branches in updateStations.
     */
    public void updateState(TrainStatus trainStatus, List<TrainStation> trainStations,
                            int currentPosition) {
        TrainStation previousStation = null;
        TrainStation nextStation = null;
        if (currentPosition > 0) {
            previousStation = trainStations.get(currentPosition - 1);
        }

        if (currentPosition < trainStations.size() - 1) {
            nextStation = trainStations.get(currentPosition + 1);
        }
        TrainStation currentStation = trainStations.get(currentPosition);
        updateStations(trainStatus, previousStation, currentStation, nextStation);
    }

    private void updateStations(TrainStatus trainStatus, TrainStation previousStation, TrainStation currentStation, TrainStation nextStation) {
        // Clears height, weights and separator colour left from the previous update before a new
        // state is chosen.
        resetLayout();
        if (StringUtils.isNotEmpty(trainStatus.getLastUpdated())) {
            delayVisible = true;
            // A positive millisecond delay wins: 5,400,000 ms becomes 90 minutes. Otherwise the
            // minute field is used, and zero or less renders as "no delay".
            if (currentStation.getDelayInMillis() > 0) {
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(currentStation.getDelayInMillis());
                // Only the text is set here; resetLayout has hidden the label, and it appears only
                // through showDelayTemporarily.
                delayText.setText(buildDelayText(minutes, trainStatus.getLastUpdated()));
            } else {
                delayText.setText(buildDelayText(currentStation.getDelayInMinutes(), trainStatus.getLastUpdated()));
            }
        } else {
            delayVisible = false;
            delayText.setVisibility(GONE);
        }


        boolean isCurrentTrainStopped;
        // A non-null reached override beats isReached(); the same rule applies to both neighbours,
        // and a missing neighbour counts as not reached.
        if (currentStation.getReachedOverride() != null) {
            isCurrentTrainStopped = currentStation.getReachedOverride();
        } else {
            isCurrentTrainStopped = currentStation.isReached();
        }

        boolean isPreviousRunningReached = false;
        if (previousStation != null) {
            if (previousStation.getReachedOverride() != null) {
                isPreviousRunningReached = previousStation.getReachedOverride();

            } else {
                isPreviousRunningReached = previousStation.isReached();
            }
        }
        boolean isNextTrainStopped = false;
        if (nextStation != null) {
            if (nextStation.getReachedOverride() != null) {
                isNextTrainStopped = nextStation.getReachedOverride();
            } else {
                isNextTrainStopped = nextStation.isReached();
            }
        }
        // Last row: no segment follows, so the separators are hidden. The order of checks is
        // cancelled, then reached (TERMINATED), then moving from a reached previous station
        // (NEXT), otherwise FUTURE.
        if (nextStation == null) {
            completedSeparator.setVisibility(GONE);
            remainingSeparator.setVisibility(GONE);
            cancelledSeparator.setVisibility(GONE);
            if (currentStation.isCancelled()) {
                setState(StationState.CANCELLED);
            } else if (isCurrentTrainStopped) {
                setState(StationState.TERMINATED);
            } else {
                if (previousStation != null && isPreviousRunningReached) {


                    // Progress toward this station is shown only once the previous station has
                    // been left or was passed without a halt; while the train is still halted
                    // there, the bar stays at 0.
                    if (previousStation.isDeparted() || !previousStation.hasHalt()) {
                        float completionPercentage = TrainStatusHelper.getCompletionFraction(previousStation, currentStation);
                        applyState(StationState.NEXT, completionPercentage);

                    } else {
                        applyState(StationState.NEXT, 0.0f);
                    }
                } else {
                    setState(StationState.FUTURE);
                }
            }


        } else {

            completedSeparator.setVisibility(VISIBLE);
            remainingSeparator.setVisibility(VISIBLE);
            cancelledSeparator.setVisibility(VISIBLE);
            // First row: with no previous station, reaching this station alone decides between
            // CURRENT and FUTURE.
            if (previousStation == null) {
                if (currentStation.isCancelled()) {
                    setState(StationState.CANCELLED);
                } else if (isNextTrainStopped) {
                    setState(StationState.PAST);
                } else {

                    if (isCurrentTrainStopped) {
                        if (currentStation.isDeparted() || !currentStation.hasHalt()) {

                            float completionPercentage = TrainStatusHelper.getCompletionFraction(currentStation, nextStation);
                            applyState(StationState.CURRENT, completionPercentage);

                        } else {
                            applyState(StationState.CURRENT, 0.0f);
                        }
                    } else {
                        setState(StationState.FUTURE);

                    }
                }
            } else {
                if (currentStation.isCancelled()) {
                    setState(StationState.CANCELLED);
                } else if (isNextTrainStopped) {
                    setState(StationState.PAST);
                } else if (isPreviousRunningReached) {
                    if (isCurrentTrainStopped) {
                        // Reached here while the next station is cancelled means the train stops
                        // at this row.
                        if (nextStation.isCancelled()) {
                            setState(StationState.TERMINATED);
                        } else {
                            if (currentStation.isDeparted() || !currentStation.hasHalt()) {
                                float completionPercentage = TrainStatusHelper.getCompletionFraction(currentStation, nextStation);
                                applyState(StationState.CURRENT, completionPercentage);
                            } else {
                                applyState(StationState.CURRENT, 0.0f);
                            }

                        }

                    } else {
                        // Not yet at this station: the bar shows the fraction of the
                        // previous-to-current leg, or 0 while still halted at the previous
                        // station.
                        if (previousStation.isDeparted() || !previousStation.hasHalt()) {
                            float completionPercentage = TrainStatusHelper.getCompletionFraction(previousStation, currentStation);
                            applyState(StationState.NEXT, completionPercentage);

                        } else {
                            applyState(StationState.NEXT, 0.0f);
                        }
                    }
                } else {
                    setState(StationState.FUTURE);

                }
            }

        }
    }

    /**
     * Example: 90 minutes, last update 12 minutes ago, gives delay_amount filled with
     * formatDelay(90), then " (", updated, " ", time_ago filled with formatTimeAgo(12), ")". With
     * 0 minutes the no_delay text is used, and when 0 minutes have passed since the update the
     * suffix is left off.
     */
    private String buildDelayText(int minutes, String lastUpdateTime) {
        StringBuilder sb = new StringBuilder();
        if (minutes > 0) {
            sb.append(String.format(context.getString(R.string.delay_amount), TrainStatusHelper.formatDelay(minutes, context)));
        } else {
            sb.append(context.getString(R.string.no_delay));
        }
        int minutesSinceUpdate = TrainStatusHelper.getMinutesSince(lastUpdateTime);
        if (minutesSinceUpdate > 0) {
            sb.append(" (")
                    .append(getContext().getString(R.string.updated))
                    .append(" ")
                    .append(String.format(getContext().getString(R.string.time_ago), TrainStatusHelper.formatTimeAgo(minutesSinceUpdate, context)))
                    .append(")");
        }
        return sb.toString();
    }

    private void resetLayout() {
        // Needs layout params from a parent; the general height is restored here because CURRENT
        // and setExpanded can enlarge the row.
        getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.running_status_row_height_general);
        requestLayout();
        LinearLayout.LayoutParams completedProgressLayoutParams = (LinearLayout.LayoutParams) completedProgressLayout.getLayoutParams();
        LinearLayout.LayoutParams remainingProgressParams = (LinearLayout.LayoutParams) remainingProgressContainer.getLayoutParams();
        // Back to an even split; CURRENT with a positive fraction changes these weights.
        completedProgressLayoutParams.weight = 0.5f;
        remainingProgressParams.weight = 0.5f;
        completedProgressLayout.requestLayout();
        remainingProgressContainer.requestLayout();
        // Restores the primary colour that TERMINATED replaces with grey.
        remainingSeparator.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        delayText.setVisibility(GONE);
    }

    /**
     * Same as applyState with a 0 fraction: CURRENT then hides the completed bar and keeps the
     * general height, and NEXT sets its progress to 0.
     */
    private void setState(StationState stationState) {
        applyState(stationState, 0.0f);
    }

    /**
     * Each case sets only the views it names; the others keep whatever the last update left, for
     * example PAST does not touch either marker.
     */
    private void applyState(StationState stationState, float completionPercentage) {
        switch (stationState) {
            case PAST:
                completedProgressLayout.setVisibility(VISIBLE);
                remainingProgressContainer.setVisibility(GONE);
                cancelledLayout.setVisibility(GONE);
                break;

            case CANCELLED:
                completedProgressLayout.setVisibility(GONE);
                remainingProgressContainer.setVisibility(GONE);
                cancelledLayout.setVisibility(VISIBLE);
                break;

            case CURRENT:
                remainingProgressContainer.setVisibility(VISIBLE);
                cancelledLayout.setVisibility(GONE);
                // A positive fraction shows the completed bar and switches the row to the large
                // height.
                if (completionPercentage > 0) {
                    completedProgressLayout.setVisibility(VISIBLE);
                    getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.running_status_row_height_large);
                    LinearLayout.LayoutParams completedProgressLayoutParams = (LinearLayout.LayoutParams) completedProgressLayout.getLayoutParams();

                    LinearLayout.LayoutParams remainingProgressParams = (LinearLayout.LayoutParams) remainingProgressContainer.getLayoutParams();
                    // Weights are clamped to 0.3–0.7 so neither bar gets too thin: 0.85 gives
                    // 0.7/0.3, 0.1 gives 0.3/0.7, 0.45 gives 0.45/0.55.
                    if (completionPercentage > 0.7) {
                        completedProgressLayoutParams.weight = 0.7f;
                        remainingProgressParams.weight = 0.3f;
                    } else if (completionPercentage < 0.3) {
                        completedProgressLayoutParams.weight = 0.3f;
                        remainingProgressParams.weight = 0.7f;
                    } else {
                        completedProgressLayoutParams.weight = completionPercentage;
                        remainingProgressParams.weight = 1 - completionPercentage;
                    }
                    remainingProgressContainer.requestLayout();
                    completedProgressLayout.requestLayout();

                } else {
                    completedProgressLayout.setVisibility(GONE);
                }
                remainingMarker.setVisibility(GONE);
                currentPositionMarker.setVisibility(VISIBLE);
                // Entering CURRENT shows the delay label for three seconds and starts the marker
                // blinking.
                showDelayTemporarily();
                startBlinkAnimation();
                break;
            case NEXT:
                completedProgressLayout.setVisibility(GONE);
                remainingProgressContainer.setVisibility(VISIBLE);
                remainingMarker.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                // The cast truncates: 0.427 becomes 42.
                progressBar.setProgress((int) (completionPercentage * 100));
                currentPositionMarker.setVisibility(GONE);
                cancelledLayout.setVisibility(GONE);
                break;
            case FUTURE:
                completedProgressLayout.setVisibility(GONE);
                remainingProgressContainer.setVisibility(VISIBLE);
                remainingMarker.setVisibility(VISIBLE);
                currentPositionMarker.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                cancelledLayout.setVisibility(GONE);
                break;
            case TERMINATED:
                // Grey separator marks the end of travel; resetLayout restores the primary colour
                // on the next update.
                remainingSeparator.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_medium_dark));
                remainingProgressContainer.setVisibility(VISIBLE);
                cancelledLayout.setVisibility(GONE);
                completedProgressLayout.setVisibility(GONE);
                remainingMarker.setVisibility(GONE);
                currentPositionMarker.setVisibility(VISIBLE);
                startBlinkAnimation();
                break;

            default:
                break;
        }

    }

    /**
     * Removing pending message 1 first means repeated calls restart the 3000 ms window instead of
     * an earlier hide cutting it short.
     */
    private void showDelayTemporarily() {
        if (delayVisible) {
            delayText.setVisibility(VISIBLE);
            delayHandler.removeMessages(1);
            delayHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    /**
     * Expanded rows show CANCELLED or CURRENT with a 0 fraction. A collapsed row changes state
     * only when the station is passed; otherwise only its height changes.
     */
    public void setExpanded(boolean isExpanded, boolean isCurrentStationPassed,
                            boolean isCurrentStationCancelled) {
        if (isExpanded) {
            if (isCurrentStationCancelled) {
                setState(StationState.CANCELLED);
            } else {
                setState(StationState.CURRENT);
            }
        } else {
            if (isCurrentStationPassed) {
                setState(StationState.PAST);
            }
        }
        // The height is set after the state so it overrides any height that applyState chose.
        getLayoutParams().height = (int) context.getResources().getDimension(isExpanded
                ? R.dimen.train_status_progress_view_height_expanded
                : R.dimen.running_status_row_height_general);
        requestLayout();
    }

    /**
     * Restarts the pulse on the blink image using the shared animation instance.
     */
    public void startBlinkAnimation() {
        blinkImage.startAnimation(blinkAnimation);
    }

}
