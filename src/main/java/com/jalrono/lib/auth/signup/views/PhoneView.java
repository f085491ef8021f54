/*
 * Compound phone input that inflates a layout holding a prefix field, a number field and a
 * validating wrapper, and exposes those three views to a host screen. The host calls
 * setCountryView when a country is chosen. That call writes the dialling prefix at once and
 * fetches the country's flag image asynchronously with Picasso, placing it beside the prefix when
 * it arrives.
 */
package com.jalrono.lib.auth.signup.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import com.google.android.material.textfield.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrono.lib.auth.AuthResources;
import com.jalrono.lib.auth.signup.model.Country;
import com.jalrono.lib.components.view.AutoValidatingTextInputLayout;
import com.jalrono.lib.utils.NetworkUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Phone number input made of a country prefix field and a number field.
 */
public class PhoneView extends LinearLayout {

    private EditText phoneEditText;
    private EditText preEditText;
    private AutoValidatingTextInputLayout textInputPhoneNumber;
    /**
     * Holds the latest flag target. Picasso keeps only a weak reference to a Target, so without
     * this field the anonymous target could be garbage-collected before the image arrives, and the
     * flag would never appear.
     */
    private Target flagTarget;

    public PhoneView(Context context) {
        super(context);
        initViews();
    }

    public PhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        context.getTheme().obtainStyledAttributes(
                attrs,
                AuthResources.Styleable.password_view,
                0,
                0).recycle();
        initViews();
    }

    public PhoneView(Context context, AttributeSet attrs, int theme) {
        super(context, attrs, theme);
        context.getTheme().obtainStyledAttributes(
                attrs,
                AuthResources.Styleable.password_view,
                0,
                0).recycle();
        initViews();
    }

    protected int getLayout() {
        return AuthResources.Layout.auth_fragment_view;
    }

    protected RelativeLayout.LayoutParams getParams() {
        return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shared by every constructor. The inflated layout is attached to this view, so the lookups
     * run against its children, and subclasses may swap the layout or its params through the two
     * overridable getters above.
     */
    private void initViews() {
        setLayoutParams(getParams());
        View v = inflate(getContext(), getLayout(), this);
        preEditText = (EditText) v.findViewById(AuthResources.Id.ed_prefix);
        phoneEditText = (EditText) v.findViewById(AuthResources.Id.ed_phone_number);
        textInputPhoneNumber = (AutoValidatingTextInputLayout) v.findViewById(AuthResources.Id.text_input_phone_number);
    }

    public EditText getPreEditText() {
        return preEditText;
    }

    public EditText getPhoneEditText() {
        return phoneEditText;
    }

    public TextInputLayout getTextInputPhoneNumber() {
        return textInputPhoneNumber;
    }

    /**
     * Builds the flag URL from the country code: code in gives the base URL plus
     * /img/flags/country_in.png. The ISD code is shown immediately, so 91 becomes +91, while the
     * flag follows whenever the download finishes.
     */
    public void setCountryView(Country country) {
        String imageUrl = NetworkUtils.getBaseUrl()
                + "/img/flags/country_"
                + country.getCountryCode()
                + ".png";
        final Target target = new Target() {

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            // Puts the flag on the prefix's left and a down-arrow on its right. On failure nothing
            // changes, so whatever drawables were there before stay.
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (PhoneView.this.getContext() != null) {
                    BitmapDrawable drawable = new BitmapDrawable(PhoneView.this.getContext().getResources(), bitmap);
                    preEditText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, PhoneView.this.getContext().getResources()
                            .getDrawable(AuthResources.Drawable.auth_ic_down_arrow), null);
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        flagTarget = target;
        Picasso.with(getContext()).load(imageUrl).into(target);
        preEditText.setText("+" + country.getIsdCode());
    }
}
