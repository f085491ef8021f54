package com.jalrono.train.ixitrain

import androidx.lifecycle.Observer

import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainIRCTCActivity

/** The railway page can't go on: a sheet that closes it. */
class DialogObserver(private val activity: TrainIRCTCActivity, private val id: Int) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) TrainIRCTCActivity.IrctcErrorDialogs(activity).showGenericErrorDialog()
    }
}
