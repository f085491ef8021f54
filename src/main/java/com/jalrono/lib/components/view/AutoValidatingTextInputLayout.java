package com.jalrono.lib.components.view;

import android.content.Context;
import com.google.android.material.textfield.TextInputLayout;
import android.util.AttributeSet;

/**
 * The text input layout of the login and sign-up forms; the forms set its error.
 */
public class AutoValidatingTextInputLayout extends TextInputLayout {

    public AutoValidatingTextInputLayout(Context context) {
        super(context);
    }

    public AutoValidatingTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoValidatingTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
