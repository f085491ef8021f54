package upioptions

import android.app.Dialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.jalrono.payment.recommendation.ui.UpiOptionsFragment
import listeners.BottomSheetShowListener

/** The UPI sheet opens at its full height. */
class DialogShowListener(dialog: Dialog) : DialogInterface.OnShowListener by BottomSheetShowListener(dialog)

/** The keyboard's done key checks the UPI id, when it looks like one. */
class EditorActionListener(private val fragment: UpiOptionsFragment) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val submit = fragment.binding.layout.submitButton
        if (submit.isEnabled) submit.performClick()
        return submit.isEnabled
    }
}

/** Checks the UPI id again after the check failed. */
class RetryClickListener(private val fragment: UpiOptionsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) =
        fragment.upiViewModel.loadUpiInfo(fragment.binding.layout.upiInput.text.toString().trim())
}
