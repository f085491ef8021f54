/*
 * Maps an Activity to a screen identifier string for the voice assistant. It does this by matching
 * only the class's simple name, ignoring case, against a fixed list of names.
 */
package com.jalrono.train.ixitrain.voice

import android.app.Activity

import com.jalrono.lib.tara.interactor.VoaScreenResolver

class VoaConfigImpl : VoaScreenResolver {

    /**
     * Branches are tried top to bottom and the first match wins. A class in any package with a
     * listed simple name matches, and anything else yields "UNKNOWN_ACTIVITY".
     */
    override fun resolveScreenName(activity: Activity): String {
        return when {
            activity.javaClass.simpleName.equals("TrainActivity", true) -> "HOME_SCREEN"
            activity.javaClass.simpleName.equals("TrainAlarmActivity", true) -> "TRAIN_ALARM_ACTIVITY"
            activity.javaClass.simpleName.equals("CoachCompositionActivity", true) -> "TRAIN_COACH_POSITION"
            activity.javaClass.simpleName.equals("TrainStatusSearchFormActivity", true) -> "TRAIN_STATUS_SEARCH_FORM"
            activity.javaClass.simpleName.equals("FindTrainsActivity", true) -> "TRAIN_BOOKING_FORM"
            activity.javaClass.simpleName.equals("StationStatusActivity", true) -> "TRAIN_STATION_STATUS"
            activity.javaClass.simpleName.equals("TrainBookingReminderActivity", true) -> "TRAIN_BOOKING_ALERTS"
            activity.javaClass.simpleName.equals("CreateTrainAlarmActivity", true) -> "TRAIN_STATION_ALARM"
            // Shares its identifier with CoachCompositionActivity, so both screens resolve to the
            // same name.
            activity.javaClass.simpleName.equals("TrainCoachPositionActivity", true) -> "TRAIN_COACH_POSITION"
            activity.javaClass.simpleName.equals("TrainStatusActivity", true) -> "TrainStatusActivity"
            activity.javaClass.simpleName.equals("TrainPNRDetailActivity", true) -> "ACTION_PNR_STATUS"
            else -> "UNKNOWN_ACTIVITY"
        }
    }
}
