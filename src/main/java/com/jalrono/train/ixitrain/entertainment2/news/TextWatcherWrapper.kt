package com.jalrono.train.ixitrain.entertainment2.news

import android.text.Editable
import android.text.TextWatcher

/** Hands each change of a text field on to the watcher it wraps. */
class TextWatcherWrapper(private val watcher: TextWatcher) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        watcher.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        watcher.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {
        watcher.afterTextChanged(s)
    }
}
