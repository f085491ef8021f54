package bussearch

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.jalrono.train.ixitrain.R

/** The search bar of the station search: each change of its query field goes to the callbacks. */
class StationSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface Callbacks {
        fun onQueryChanged(query: String)
    }

    fun setCallbacks(callbacks: Callbacks) {
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                callbacks.onQueryChanged(s?.toString()?.trim().orEmpty())
            }
        })
    }
}
