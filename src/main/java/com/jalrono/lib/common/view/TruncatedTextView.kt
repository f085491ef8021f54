package com.jalrono.lib.common.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text shown in a few lines; a tap hands the whole text to the callback, to show in full. */
class TruncatedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    interface Callback {
        fun onTextClicked(text: String)
    }

    init {
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
    }

    fun setCallback(callback: Callback?) {
        setOnClickListener(callback?.let { { _ -> it.onTextClicked(text.toString()) } })
    }
}
