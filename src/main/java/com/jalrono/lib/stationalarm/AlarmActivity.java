/*
 * Full-screen alarm screen shown when the user nears a saved station. onCreate looks up the stored
 * alarm by the "id" extra. If it is found, the screen loads an ad banner, plays a sound, deletes
 * the alarm, starts a frame animation and schedules an automatic close. If it is not found, the
 * screen just finishes. Unless the query throws, the geofence for that id is then removed and an
 * event is tracked. The mediaPlayer field is shared by startAudio and stopAudio, and the dismiss
 * button, the timer task and onDestroy all stop it.
 */
package com.jalrono.lib.stationalarm;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.AdBannerLoader;
import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;
import com.jalrono.lib.stationalarm.common.db.DatabaseHelper;
import com.jalrono.lib.stationalarm.common.db.TrainAlarmManger;
import com.jalrono.lib.stationalarm.common.entity.SavedTrainAlarm;
import com.jalrono.lib.utils.FontUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmActivity extends BaseAppCompatActivity {

	private TextView tvStationName;
	private ImageView ivAlarm;
	private TextView tvAlarm;
	private Button btnDismiss;
	private MediaPlayer mediaPlayer;
	private Ringtone ringtone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_FULLSCREEN is passed as both the value and the mask, so only that bit changes and
		// the status bar is hidden.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// These flags let the alarm wake the display and appear over the lock screen, since
		// GeofenceReceiver starts it from a broadcast.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// The id is the string extra that GeofenceReceiver copies from the geofence broadcast.
		String savedTrainAlarmId = getIntent().getStringExtra("id");
		try {
			List<SavedTrainAlarm> savedTrainAlarms = DatabaseHelper
					.getInstance(this).getTrainAlarmRequestDao().queryBuilder()
					.where().eq("id", savedTrainAlarmId).query();
			// The layout is only inflated when a row matches; the else branch finishes without any
			// content.
			if (savedTrainAlarms != null && savedTrainAlarms.size() > 0) {
				setContentView(R.layout.activity_alarm);
				SavedTrainAlarm savedTrainAlarm = savedTrainAlarms.get(0);
				String destination = savedTrainAlarm.getStationName();

				// The destination station name is handed to the banner loader under the key
				// "destination".
				Map<String, String> params = new HashMap<String, String>();
				params.put("destination", destination);
				AdBannerLoader.load(getSupportFragmentManager(), R.id.fl_ad_container,
						BannerAdSize.MEDIUM_RECTANGLE, params);

                tvStationName = (TextView) findViewById(R.id.tv_station_name);
                tvStationName.setTypeface(FontUtils.getDefaultTypeface());

                tvAlarm = (TextView) findViewById(R.id.tv_alarm);
                tvAlarm.setTypeface(FontUtils.getDefaultTypeface());

                btnDismiss = (Button) findViewById(R.id.btn_disiss_alarm);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopAudio();
                        finish();
                    }
                });

                // about_to_reach is a format string that takes the station name as its single
                // argument.
                tvStationName.setText(String.format(getString(R.string.about_to_reach), destination));
                startAudio();
                // The stored alarm is deleted as soon as it rings, so a later broadcast for the
                // same id finds no row and launches nothing.
                TrainAlarmManger.getInstance(this).deleteTrainAlarm(
                        savedTrainAlarm);
                startAnimation();
				// 50000 ms is 50 seconds; if the user has not dismissed the alarm by then,
				// TimerActivity stops the sound and closes the screen.
				Timer timer = new Timer();
				TimerActivity timerActivity = new TimerActivity();
				timer.schedule(timerActivity, 50000L);
			} else {
				finish();
			}
			// This also runs when no row matched, so a geofence whose alarm is already gone is
			// still dropped.
			GeoFencingHelper.getInstance(this).removeGeofence(
					savedTrainAlarmId);

			JalronoTracker.getInstance().sendEvent(this, getClass().getSimpleName(), "train_alarm_triggered");
		} catch (SQLException e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This stops the sound when the screen is closed by any path other than the dismiss button
		// or the timer.
		stopAudio();
	}

	private void startAudio() {
		// The player is only created when the field is null, and stopAudio resets it, so each
		// start after a stop builds a new player.
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(this, R.raw.notification_sound);
		}
		mediaPlayer.start();
	}

	private void stopAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// Clearing the field lets dismiss, the timer and onDestroy each call stopAudio without
			// stopping the same player twice.
			mediaPlayer = null;
		}
	}

	private void startAnimation() {
		ivAlarm = (ImageView)findViewById(R.id.iv_station);
		ivAlarm.setBackgroundResource(R.drawable.level_train_alarm);
		// Starting the animation is posted to the view's queue so it runs once the view is
		// attached.
		ivAlarm.post(new Runnable() {
			@Override
			public void run() {
				// The cast relies on level_train_alarm being an animation-list drawable.
				AnimationDrawable frameAnimation = (AnimationDrawable) ivAlarm.getBackground();
				frameAnimation.start();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause closes the alarm, and the destroy that follows stops the sound.
		finish();
	}

	/**
	 * Runs once, on the Timer's own thread, when the 50-second delay ends.
	 */
	private class TimerActivity extends TimerTask {
		@Override
		public void run() {
			stopAudio();
			finish();
		}
	}
}
