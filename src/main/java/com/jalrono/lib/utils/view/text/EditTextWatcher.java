/*
 * Turns the platform's TextWatcher into a single callback. Each change to the text of the wrapped
 * EditText reports that field and its whole new text as a String, while the before and after hooks
 * do nothing.
 */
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
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Passes the full current text instead of the changed range, so start, before and count
        // never reach the callback.
        callback.onTextValueChanged(editText, charSequence.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // do nothing
    }
}
