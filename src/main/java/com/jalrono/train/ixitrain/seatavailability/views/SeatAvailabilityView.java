/*
 * Renders one seat-availability cell as a compound LinearLayout. The constructor inflates the
 * layout and binds its child views. bind then shows either the status panel, when the cell carries
 * a response, or the refresh panel, when it does not. Taps are forwarded to an optional
 * SeatAvailabilityCallbacks listener. Refresh taps also pass this view, so the listener can call
 * startRefreshAnimation and stopRefreshAnimation on it.
 */
package com.jalrono.train.ixitrain.seatavailability.views;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;
import com.jalrono.train.ixitrain.seatavailability.model.AvailabilityCell;

import org.ocpsoft.prettytime.PrettyTime;

public class SeatAvailabilityView extends LinearLayout {

    private TextView statusText;
    private TextView predictionText;
    private TextView timeOfCachingText;
    private LinearLayout availabilityLayout;
    private LinearLayout refreshLayout;
    private ImageView refreshIcon;

    /**
     * Set only when the constructor receives a non-null context; the animation methods do nothing
     * while it is null.
     */
    private Context context;

    @Nullable
    private SeatAvailabilityCallbacks callbacks;

    public SeatAvailabilityView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With a null context nothing is inflated and every view field stays null, so bind would
        // fail on such an instance.
        if (context != null) {
            this.context = context;
            View layout = inflate(context, R.layout.layout_seat_availability_view, this);
            bindViews(layout);
        }
    }

    private void bindViews(View root) {
        statusText = (TextView) root.findViewById(R.id.tv_seat_status);
        predictionText = (TextView) root.findViewById(R.id.tv_prediction);
        timeOfCachingText = (TextView) root.findViewById(R.id.tv_time_of_caching);
        availabilityLayout = (LinearLayout) root.findViewById(R.id.ll_availability);
        refreshLayout = (LinearLayout) root.findViewById(R.id.ll_refresh);
        refreshIcon = (ImageView) root.findViewById(R.id.iv_refresh);
    }

    /**
     * Can be called again for each new cell. Both click listeners are replaced on every call, so
     * they always capture the latest cell and response.
     */
    public void bind(final AvailabilityCell cell) {
        final TrainAvailabilityResponse response = cell.getResponse();

        if (response != null) {
            availabilityLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);

            // Writes the shortened status back into the response itself, so "NOT AVAILABLE"
            // becomes "NOT AVL". Binding the same response again changes nothing, because "AVL" no
            // longer contains "AVAILABLE".
            response.setSeatStatus(response.getSeatStatus().replace("AVAILABLE", "AVL"));
            statusText.setText(response.getSeatStatus());

            // A prediction of zero or below shows "-". Otherwise the int cast drops any fraction,
            // so a value of 87.6 would show as "87%".
            if (response.getPrediction() > 0) {
                predictionText.setText((int) (response.getPrediction()) + "%");
            } else {
                predictionText.setText("-");
            }

            timeOfCachingText.setText("(" + new PrettyTime().format(response.getTimeOfCaching()) + ")");

            // "NOT AVL" must be tested before "AVL" because it contains "AVL". So "NOT AVL" gets
            // the not_avl colour, "AVL 12" gets available, "RAC 5" gets rac, and anything else,
            // such as "WL 20", gets wl.
            if (response.getSeatStatus().contains("NOT AVL")) {
                statusText.setTextColor(getResources().getColor(R.color.not_avl));
            } else if (response.getSeatStatus().contains("AVL")) {
                statusText.setTextColor(getResources().getColor(R.color.available));
                // An available status always shows 100%, replacing whatever prediction text was
                // set above.
                predictionText.setText("100%");
            } else if (response.getSeatStatus().contains("RAC")) {
                statusText.setTextColor(getResources().getColor(R.color.rac));
            } else {
                statusText.setTextColor(getResources().getColor(R.color.wl));
            }
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            availabilityLayout.setVisibility(View.GONE);
        }

        // Attached even while the refresh panel is hidden, so the listener is already in place
        // when the panel is shown for a cell without a response.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onRefreshClicked(cell, SeatAvailabilityView.this);
                }
            }
        });

        availabilityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    // Taps on cells whose status contains "NOT AVL" are ignored, and so are all
                    // taps when no callbacks are set.
                    if (!response.getSeatStatus().contains("NOT AVL")) {
                        callbacks.onAvailabilityClicked(cell);
                    }
                }
            }
        });
    }

    // region refresh animation
    public void startRefreshAnimation() {
        if (context != null) {
            Animation refreshAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anticlockwise);
            refreshIcon.startAnimation(refreshAnimation);
        }
    }

    public void stopRefreshAnimation() {
        if (context != null) {
            // Clears only when an animation is attached, such as the one started by
            // startRefreshAnimation.
            if (refreshIcon.getAnimation() != null) {
                refreshIcon.clearAnimation();
            }
        }
    }
    // endregion

    public void setCallbacks(@Nullable SeatAvailabilityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Implemented by the screen hosting these views. onRefreshClicked receives the view so the
     * host can animate it while it reloads the cell.
     */
    public interface SeatAvailabilityCallbacks {

        void onAvailabilityClicked(AvailabilityCell cell);

        void onRefreshClicked(AvailabilityCell cell, SeatAvailabilityView seatAvailabilityView);
    }

}
