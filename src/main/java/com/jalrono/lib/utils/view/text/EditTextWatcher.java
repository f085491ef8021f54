package com.jalrono.lib.utils.view.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class EditTextWatcher implements TextWatcher {

    public interface TextChangeCallback {

        void onTextValueChanged(EditText editText, String s);

    }

    private final EditText editText;
    private final TextChangeCallback callback;

    public EditTextWatcher(EditText editText, TextChangeCallback callback) {
        this.editText = editText;
        this.callback = callback;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        callback.onTextValueChanged(editText, charSequence.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // do nothing
    }
}
