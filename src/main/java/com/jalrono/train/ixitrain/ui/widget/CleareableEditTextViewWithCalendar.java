/*
 * Works like the plain clearable field but adds a calendar icon on the left that stays in every
 * state. Only the right-hand clear icon is shown or hidden depending on the text. A release over
 * the clear icon empties the text and sets cleared, and the touch still reaches the EditText.
 */
package com.jalrono.train.ixitrain.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jalrono.train.ixitrain.R;

public class CleareableEditTextViewWithCalendar extends EditText {
	public boolean cleared = false;

	public Drawable clearDrawable = this.getResources().getDrawable(R.drawable.ximage_button);
	
	public Drawable calendarDrawable = this.getResources().getDrawable(R.drawable.icon_calendar);

	public CleareableEditTextViewWithCalendar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CleareableEditTextViewWithCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CleareableEditTextViewWithCalendar(Context context) {
		super(context);
		initView();

	}

	void initView() {
		// Setting the drawables with intrinsic bounds first also gives calendarDrawable its
		// bounds. updateDrawables depends on this, because setCompoundDrawables keeps a drawable's
		// existing bounds.
		setCompoundDrawablesWithIntrinsicBounds(calendarDrawable, null, clearDrawable, null);
		updateDrawables();

		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				final EditText et = CleareableEditTextViewWithCalendar.this;

				if (et.getCompoundDrawables()[2] == null) {
					return false;
				}

				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}

				if (event.getX() > et.getWidth() - et.getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
					et.setText("");
					updateDrawables();
					cleared = true;
				}
				return false;
			}

		});


	}


	public void updateDrawables() {
		if (this != null)
			if (!this.getText().toString().equals("") && this.getText().toString().length() != 0) {
				this.setCompoundDrawablesWithIntrinsicBounds(calendarDrawable, null, clearDrawable, null);
			}
			else {
				this.setCompoundDrawables(calendarDrawable, null, null, null);
			}
	}


}
