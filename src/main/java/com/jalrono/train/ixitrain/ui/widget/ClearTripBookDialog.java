/*
 * Shows a two-button booking choice in an AlertDialog built from an inflated layout. Each button
 * dismisses the dialog first and then calls its matching BookCallback method if a callback is set.
 */
package com.jalrono.train.ixitrain.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.jalrono.train.ixitrain.R;

public class ClearTripBookDialog extends DialogFragment {
	public static final String TAG = ClearTripBookDialog.class.getSimpleName();

	public static final String CANONICAL_NAME = ClearTripBookDialog.class.getCanonicalName();

	private Button irctcBookButton;
	private Button ctBookButton;

	public interface BookCallback {
		public void onCtBook();

		public void onIrctcBook();
	}

	private BookCallback callback;

	public static ClearTripBookDialog newInstance() {

		Bundle args = new Bundle();
		ClearTripBookDialog fragment = new ClearTripBookDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Must be called before either button is tapped; without a callback a tap only dismisses
	 * the dialog.
	 */
	public void setCallback(BookCallback callback) {
		this.callback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The view is inflated with no parent because AlertDialog.Builder.setView attaches it
		// below.
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_irctc_cleartrip_dialog, null, false);
		// Buttons must be bound before the listeners below are attached; if a layout ID is
		// missing, its field stays null and the next call throws.
		bindViews(view);

		irctcBookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (callback != null) callback.onIrctcBook();
			}
		});

		ctBookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (callback != null) callback.onCtBook();
			}
		});


		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		return builder.create();
	}

	private void bindViews(View view) {
		irctcBookButton = (Button) view.findViewById(R.id.btn_irctc_boook);
		ctBookButton = (Button) view.findViewById(R.id.btn_ct_book);

	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// If the manager has already saved its state, show throws IllegalStateException. It is
		// swallowed and the dialog simply does not appear.
		try {
			super.show(manager, tag);
		}
		catch (IllegalStateException e) {}
	}
}
