/*
 * Adds a clear icon at the right end of an autocomplete field. Releasing a touch over the icon
 * empties the text, sets the public cleared flag and calls the ClearCallback if one is set. The
 * icon shows only while there is text, but this class checks that only at construction and after a
 * clear.
 */
package com.jalrono.train.ixitrain.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.jalrono.train.ixitrain.R;

public class CleareableAutoCompleteTextView extends AutoCompleteTextView {
	public boolean cleared = false;
	/**
	 * Field initializers run after the superclass constructor returns, so this drawable is ready
	 * before initView uses it.
	 */
	public Drawable clearDrawable = this.getResources().getDrawable(R.drawable.ximage_button);
	private ClearCallback clearCallback;

	public interface ClearCallback {
		public void onClear();
	}

	public CleareableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CleareableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CleareableAutoCompleteTextView(Context context) {
		super(context);
		initView();

	}

	void initView() {
		setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable; when no icon is shown, the touch is handled normally.
		if (getCompoundDrawables()[2] == null)
			return super.onTouchEvent(event);

		// The hit zone is the icon's width inside the right padding. With width 400, padding 16
		// and a 48 px icon, a release at x > 336 clears the field.
		if (event.getAction() == MotionEvent.ACTION_UP
			&& event.getX() > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
			setText("");
			updateClearIcon();
			cleared = true;
			if (null != clearCallback) {
				clearCallback.onClear();
			}

			// Pass the touch on without an input type so no soft keyboard is brought up
			int originalInputType = getInputType();
			setInputType(InputType.TYPE_NULL);
			super.onTouchEvent(event);
			setInputType(originalInputType);

			return true;
		}
		else
			return super.onTouchEvent(event);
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

	public void setClearAutoCompleteCallback(ClearCallback cb) {
		clearCallback = cb;
	}
}
