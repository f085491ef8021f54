/*
 * A compound button that inflates its own layout into itself and takes its tag, icon and text from
 * the IButtonStyle attributes. Any click listener set on it is also set on the inner layout.
 */
package com.jalrono.lib.bus.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrono.lib.bus.R;

public class FilterButton extends RelativeLayout {
	private LinearLayout buttonLayout;
	private ImageView iconView;
	private TextView textView;

	public FilterButton(Context context) {
		this(context, null);
	}

	public FilterButton(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public FilterButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.bus_layout_filter_button,this,true );
		// In the layout editor preview it stops after inflating, so the child fields stay null
		// there.
		if (isInEditMode()) {
			return;
		}

		buttonLayout = (LinearLayout) v.findViewById(R.id.btn_layout);
		iconView = (ImageView) v.findViewById(R.id.btn_icon);
		textView = (TextView)v.findViewById(R.id.btn_text);

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IButtonStyle);
			// The string is stored on the inner layout, which is the view a click listener
			// receives when that layout is tapped. It is null when button_tag is absent.
			buttonLayout.setTag(typedArray.getString(R.styleable.IButtonStyle_button_tag));
			Drawable drawable = typedArray.getDrawable(R.styleable.IButtonStyle_button_icon);
			// Without button_icon, the icon from the inflated layout stays.
			if (drawable != null) {
				iconView.setImageDrawable(drawable);
			}
			textView.setText(typedArray.getString(R.styleable.IButtonStyle_button_text));
			// A TypedArray must be recycled once its values are read.
			typedArray.recycle();
		}
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener){
		super.setOnClickListener(onClickListener);

		// The same listener also goes on the inner layout, so taps on it are reported too.
		buttonLayout.setOnClickListener(onClickListener);
	}

	public void setDrawable(int resId){
		iconView.setImageResource(resId);
	}
}
