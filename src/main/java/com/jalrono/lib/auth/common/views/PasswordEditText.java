/*
 * Compound password field: a RelativeLayout that inflates a layout holding the text input, a
 * show/hide icon and a character-limit label, and exposes them through getters. The
 * attribute-taking constructors read an optional hint before calling initView, which inflates the
 * layout, finds the child views and applies that hint. Clicking the icon flips the input between
 * hidden and visible password, tinting the icon while the password is visible. Subclasses can swap
 * the layout, params, click handling and accent color through the protected hooks.
 */
package com.jalrono.lib.auth.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrono.lib.auth.R;
import com.jalrono.lib.components.view.AutoValidatingTextInputLayout;
import com.jalrono.lib.utils.StringUtils;

public class PasswordEditText extends RelativeLayout {

    protected EditText editText;
    protected View showHidePassword;
    private TextView passwordLimitTextView;
    private AutoValidatingTextInputLayout inputLayout;
    private String hint;

    public PasswordEditText(Context context) {
        super(context);
        initView();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.password_view,
                0, 0);
        // Read before initView because initView applies it; an absent attribute leaves hint null,
        // and the layout's own hint then stays.
        hint = a.getString(R.styleable.password_view_hint);
        a.recycle();


        initView();
    }

    public View getShowHidePassword() {
        return showHidePassword;
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.password_view,
                0, 0);
        hint = a.getString(R.styleable.password_view_hint);
        a.recycle();
        initView();
    }

    private void initView() {
        setLayoutParams(getParams());
        // Inflating with this view as root attaches the layout's views to it, so the lookups below
        // search those children.
        View view = inflate(getContext(), getLayout(), this);
        editText = (EditText) view.findViewById(R.id.ed_password);
        showHidePassword = view.findViewById(R.id.show_hide);
        passwordLimitTextView = (TextView) view.findViewById(R.id.tv_minimum_characters_limit);
        inputLayout = (AutoValidatingTextInputLayout) view.findViewById(R.id.input_layout_password);
        if (StringUtils.isNotEmpty(hint)) {
            inputLayout.setHint(hint);
        }
        showHidePassword.setOnClickListener(getShowPasswordClickListener());
    }

    protected View.OnClickListener getShowPasswordClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matches exact input-type values only. Text plus password switches to visible and
                // tints the icon, and visible switches back and clears the tint. Any other value,
                // for example one carrying extra flags, leaves the click without effect.
                if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ((ImageView) showHidePassword).setColorFilter(getAccentColor());
                    // Puts the cursor back at the end after the input type changes.
                    editText.setSelection(editText.length());
                } else if (editText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ((ImageView) showHidePassword).clearColorFilter();
                    editText.setSelection(editText.length());
                }
            }
        };
    }

    protected int getAccentColor() {
        TypedValue typedValue = new TypedValue();
        TypedArray a = getEditText().getContext()
                .obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        // Falls back to 0 when colorAccent cannot be resolved.
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getPasswordLimitTextview() {
        return passwordLimitTextView;
    }

    public String getText() {
        // Returns the trimmed text, so "  abc " becomes "abc".
        return editText != null ? editText.getText().toString().trim() : null;
    }

    public AutoValidatingTextInputLayout getInputLayout() {
        return inputLayout;
    }

    protected RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        return params;
    }

    /**
     * A replacement layout must contain the ed_password, show_hide, tv_minimum_characters_limit
     * and input_layout_password views, because initView looks them up and uses show_hide and the
     * input layout at once.
     */
    protected int getLayout() {
        return R.layout.auth_password_view;
    }
}
