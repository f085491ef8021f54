/*
 * Shows a train's number and name above a row of seven weekday labels and colours the days the
 * train runs. Both constructors inflate the layout and look up the labels through initViews. Only
 * the Train constructor then calls bindTrain, so a view built from XML shows nothing until
 * bindTrain receives a non-null train. bindTrain stores the train and calls highlightRunningDays,
 * which reads that stored train, resets every label to white and recolours the running days. It
 * works from either the train's list of day names or its seven-character running-day mask.
 */
package com.jalrono.train.ixitrain.seatavailability.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;

public class TrainInfoToolbarView extends RelativeLayout {

    /**
     * Last non-null train passed to bindTrain; highlightRunningDays does nothing while it is null.
     */
    private Train    train;

    /**
     * Labels for day_0 to day_6, taken in that order as Sunday to Saturday.
     */
    private TextView sundayText;
    private TextView mondayText;
    private TextView tuesdayText;
    private TextView wednesdayText;
    private TextView thursdayText;
    private TextView fridayText;
    private TextView saturdayText;
    private TextView trainNumberText;
    private TextView trainNameText;

    public TrainInfoToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TrainInfoToolbarView(Context context, Train train) {
        super(context);
        initViews(context);
        bindTrain(train);
    }

    /**
     * Must run before bindTrain, since every label field is assigned here. The number and name use
     * the default typeface; the runs-on caption and the day labels use the regular one.
     */
    private void initViews(Context context) {
        View trainHeaderView = inflate(context, R.layout.layout_train_info_toolbar, this);
        trainNumberText = (TextView) trainHeaderView.findViewById(R.id.train_title_number);
        trainNameText = (TextView) trainHeaderView.findViewById(R.id.train_title_name);
        trainNumberText.setTypeface(AppUtils.getDefaultTypeface(context));
        trainNameText.setTypeface(AppUtils.getDefaultTypeface(context));

        TextView runsOnText = (TextView) trainHeaderView.findViewById(R.id.runs_on);
        runsOnText.setTypeface(AppUtils.getRegularTypeface(context));
        sundayText = (TextView) trainHeaderView.findViewById(R.id.day_0);
        sundayText.setTypeface(AppUtils.getRegularTypeface(context));
        mondayText = (TextView) trainHeaderView.findViewById(R.id.day_1);
        mondayText.setTypeface(AppUtils.getRegularTypeface(context));
        tuesdayText = (TextView) trainHeaderView.findViewById(R.id.day_2);
        tuesdayText.setTypeface(AppUtils.getRegularTypeface(context));
        wednesdayText = (TextView) trainHeaderView.findViewById(R.id.day_3);
        wednesdayText.setTypeface(AppUtils.getRegularTypeface(context));
        thursdayText = (TextView) trainHeaderView.findViewById(R.id.day_4);
        thursdayText.setTypeface(AppUtils.getRegularTypeface(context));
        fridayText = (TextView) trainHeaderView.findViewById(R.id.day_5);
        fridayText.setTypeface(AppUtils.getRegularTypeface(context));
        saturdayText = (TextView) trainHeaderView.findViewById(R.id.day_6);
        saturdayText.setTypeface(AppUtils.getRegularTypeface(context));
    }

    /**
     * A null train is ignored, leaving the previous train and texts in place. The journey day is
     * read from the train itself.
     */
    public void bindTrain(Train train) {
        if (train != null) {
            this.train = train;
            trainNameText.setText(train.getTrainName());
            trainNumberText.setText(train.getTrainNumber() + " ");
            highlightRunningDays(train.getDay());
        }
    }

    /**
     * Public so callers can recolour for another journey day without rebinding. A journeyDay of 1
     * or less uses the days unshifted, and any larger value shifts by journeyDay - 1, so 3 shifts
     * by 2.
     */
    public void highlightRunningDays(int journeyDay) {
        if (train != null) {
            // Clearing first stops highlights from an earlier call lingering on days that no
            // longer run.
            resetDayColors();
            ArrayList<String> runningDaysLiist = null;
            if (train.getDays() == null) {
                String runningDayStr = train.getBinDays();
                if (StringUtils.isNotEmpty(runningDayStr)) {
                    // shift the running-day mask when the journey day is not the train's first day
                    if (!runningDayStr.equalsIgnoreCase("1111111") && journeyDay > 1) {
                        // An all-ones mask is left alone because rotating it would give the same
                        // string.
                        runningDayStr = AppUtils.rotateChars(runningDayStr.toCharArray(), journeyDay - 1);
                    }
                    // An empty mask leaves the list null, so every label stays white.
                    runningDaysLiist = (ArrayList<String>) AppUtils.parseDaysOfWeekMask(runningDayStr);
                }
            } else {
                if (journeyDay > 1) {
                    runningDaysLiist = (ArrayList<String>) AppUtils.shiftWeekDays(train.getDays(), journeyDay - 1);
                } else {
                    runningDaysLiist = train.getDays();
                }
            }

            // Matching is exact on three-letter names such as "Sun", so any other spelling in the
            // list colours nothing.
            if (runningDaysLiist != null) {
                if (runningDaysLiist.contains("Sun")) {
                    sundayText.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
                }
                if (runningDaysLiist.contains("Mon")) {
                    mondayText.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
                }
                if (runningDaysLiist.contains("Tue")) {
                    tuesdayText.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
                }
                if (runningDaysLiist.contains("Wed")) {
                    wednesdayText.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
                }
                if (runningDaysLiist.contains("Thu")) {
                    thursdayText.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
                }
                if (runningDaysLiist.contains("Fri")) {
                    fridayText.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
                }
                if (runningDaysLiist.contains("Sat")) {
                    saturdayText.setTextColor(getResources().getColor(R.color.train_day_avl_action_bar));
                }
            }
        }
    }

    private void resetDayColors() {
        sundayText.setTextColor(getResources().getColor(R.color.white));
        mondayText.setTextColor(getResources().getColor(R.color.white));
        tuesdayText.setTextColor(getResources().getColor(R.color.white));
        wednesdayText.setTextColor(getResources().getColor(R.color.white));
        thursdayText.setTextColor(getResources().getColor(R.color.white));
        fridayText.setTextColor(getResources().getColor(R.color.white));
        saturdayText.setTextColor(getResources().getColor(R.color.white));
    }
}
