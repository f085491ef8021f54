/*
 * A compound button view that inflates a layout holding an inner linear layout with an icon and a
 * label, fills them from XML attributes, and passes click listeners to that inner layout. Every
 * constructor chains into the three-argument one, which does all setup.
 */
package com.jalrono.lib.hotels.common;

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

import com.jalrono.lib.hotels.R;

public class AmenitiesButton extends RelativeLayout {

  private ImageView image;

  private TextView text;

  private LinearLayout layout;

  public AmenitiesButton(Context context) {
    this(context, null);
  }

  public AmenitiesButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AmenitiesButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    LayoutInflater mInflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With attachToRoot true the inflated children are added to this view, so the lookups below
    // search them.
    View v = mInflater.inflate(R.layout.hot_layout_amenities_button, this, true);
    layout = (LinearLayout) v.findViewById(R.id.btn_layout);
    image = (ImageView) v.findViewById(R.id.btn_icon);
    text = (TextView) v.findViewById(R.id.btn_text);
    // Only XML inflation supplies attrs, so the one-argument constructor keeps the layout's own
    // icon and text.
    if (attrs != null) {
      TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IButtonStyle);
      String tag = ta.getString(R.styleable.IButtonStyle_button_tag);
      layout.setTag(tag);
      Drawable icon = ta.getDrawable(R.styleable.IButtonStyle_button_icon);
      if (null != icon) {
        image.setImageDrawable(icon);
      }
      String bText = ta.getString(R.styleable.IButtonStyle_button_text);
      text.setText(bText);
      // Recycled only after every attribute is read, since a recycled TypedArray must not be used.
      ta.recycle();
    }
  }

  @Override
  public void setOnClickListener(OnClickListener listener) {
    super.setOnClickListener(listener);
    // Setting a listener makes the inner layout clickable, so it takes the taps on the button's
    // face and needs the same listener.
    layout.setOnClickListener(listener);
  }

  public void setDrawable(int resId) {
    image.setImageResource(resId);
  }
}
