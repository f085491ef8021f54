package com.jalrono.lib.permission

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.jalrono.lib.components.R

/**
 * A dialog fragment to show a default permission dialog with the given message. [onResult] is
 * called when the user makes a choice by tapping over the button. The value of positive button
 * is true and that of negative button is false.
 */
class DefaultPermissionDialogFragment(private val message: PermissionMessage, private val onResult: (Boolean) -> Unit) :
    DialogFragment() {

    /**
     * The system recreates the dialog through this constructor, without the message and the
     * callback, which it can't keep; such a dialog closes at once.
     */
    constructor() : this(PermissionMessage.StringMessage(""), {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }

    /**
     * onResult fires only from the two buttons. Dismissing by back press or an outside touch never
     * calls it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertBuilder = AlertDialog.Builder(activity)
        // The message arrives either as literal text or as a string resource id.
        when (message) {
            is PermissionMessage.StringMessage -> alertBuilder.setMessage(message.message)
            is PermissionMessage.StringResource -> alertBuilder.setMessage(message.resource)
        }
        alertBuilder
            .setPositiveButton(R.string.ok) { _, _ ->
                onResult(true)
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                onResult(false)
            }

        return alertBuilder.create()
    }
}
