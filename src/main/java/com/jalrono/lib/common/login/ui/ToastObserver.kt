package com.jalrono.lib.common.login.ui

import androidx.lifecycle.Observer

import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainIRCTCActivity
import android.widget.Toast

/** Shows the railway page's short messages. */
class ToastObserver(private val activity: TrainIRCTCActivity, private val id: Int) : Observer<String> {
    override fun onChanged(value: String) {
        Toast.makeText(activity, value, Toast.LENGTH_LONG).show()
    }
}
