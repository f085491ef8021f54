/*
 * An EditText with a clear icon on the right. A touch released over the icon empties the text,
 * hides the icon and sets the public cleared flag. The icon comes back only when updateClearIcon
 * is called while there is text.
 */
package com.jalrono.train.ixitrain.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jalrono.train.ixitrain.R;

public class CleareableEditTextView extends EditText {
	public boolean cleared = false;

	/**
	 * Field initializers run after the superclass constructor, so this is set before initView
	 * reads it.
	 */
	public Drawable clearDrawable = this.getResources().getDrawable(R.drawable.ximage_button);

	public CleareableEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CleareableEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CleareableEditTextView(Context context) {
		super(context);
		initView();

	}

	void initView() {
		setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
		updateClearIcon();

		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				final EditText et = CleareableEditTextView.this;

				if (et.getCompoundDrawables()[2] == null) {
					return false;
				}

				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}

				// The same hit test as the autocomplete field: anywhere right of the width minus
				// the right padding minus the icon width.
				if (event.getX() > et.getWidth() - et.getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
					et.setText("");
					updateClearIcon();
					cleared = true;
				}
				// This is always false, so the EditText still handles the touch itself, including
				// after a clear.
				return false;
			}

		});


	}


	public void updateClearIcon() {
		if (this != null)
			if (!this.getText().toString().equals("") && this.getText().toString().length() != 0) {
				this.setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
			}
			else {
				this.setCompoundDrawables(null, null, null, null);
			}
	}


}
