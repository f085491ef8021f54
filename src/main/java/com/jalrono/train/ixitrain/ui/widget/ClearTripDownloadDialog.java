/*
 * Shows a download prompt that acts on its own: a six-second countdown updates a label each second
 * and, when it ends, clicks the download button itself. Any click, by the user or by the timer,
 * cancels the timer, dismisses the dialog and notifies the DownloadListener if one is set. The
 * timer is created and started in bindViews during onCreateDialog and cancelled in onDestroyView,
 * so it cannot tick into a destroyed view.
 */
package com.jalrono.train.ixitrain.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;

public class ClearTripDownloadDialog extends DialogFragment {
	public static final String TAG = ClearTripDownloadDialog.class.getSimpleName();

	public static final String CANONICAL_NAME = ClearTripDownloadDialog.class.getCanonicalName();

	private DownloadListener listener;
	private Button downloadButton;
	private TextView timerText;
	private CountDownTimer timer;

	public ClearTripDownloadDialog() {}

	public interface DownloadListener {
		void onDownload();
	}

	public static ClearTripDownloadDialog newInstance() {

		Bundle args = new Bundle();
		ClearTripDownloadDialog fragment = new ClearTripDownloadDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onDestroyView() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_cleartrip_dialog, null, false);
		bindViews(view);

		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// isAdded ignores a click that arrives after the fragment is detached, and an
					// IllegalStateException from dismiss is swallowed.
					if (isAdded()) {
						if (timer != null) {
							timer.cancel();
						}
						dismiss();
						if (listener != null) {
							listener.onDownload();
						}
					}
				}
				catch (IllegalStateException e) {}
			}
		});


		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		return builder.create();
	}

	private void bindViews(View view) {
		downloadButton = (Button) view.findViewById(R.id.btn_ct_download);
		timerText = (TextView) view.findViewById(R.id.tv_timer);

		// Counts down the remaining seconds and then triggers the download button itself
		timer = new CountDownTimer(6 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 4 900 ms left shows 4.
				timerText.setText((millisUntilFinished / 1000) + "");
			}

			@Override
			public void onFinish() {
				downloadButton.performClick();
			}
		};
		timer.start();

	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			// An IllegalStateException from show, such as after the state is saved, is ignored and
			// nothing is shown.
			super.show(manager, tag);
		}
		catch (IllegalStateException e) {}
	}
}
