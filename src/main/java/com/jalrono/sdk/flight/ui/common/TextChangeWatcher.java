/*
 * Folds Android's three TextWatcher callbacks into one listener call. Only onTextChanged forwards,
 * passing the watched EditText together with the full new text, so one listener can serve several
 * fields and tell them apart.
 */
package com.jalrono.sdk.flight.ui.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class TextChangeWatcher implements TextWatcher {

    public interface OnTextChangedListener {

        /**
         * Receives the whole current text as a String, not just the changed range.
         */
        void onTextValueChanged(EditText editText, String value);
    }

    private final EditText editText;

    private final OnTextChangedListener listener;

    public TextChangeWatcher(EditText editText, OnTextChangedListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        listener.onTextValueChanged(editText, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
