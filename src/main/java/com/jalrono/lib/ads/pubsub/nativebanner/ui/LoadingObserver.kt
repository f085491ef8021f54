package com.jalrono.lib.ads.pubsub.nativebanner.ui

import androidx.lifecycle.Observer

import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainIRCTCActivity

/** Takes the railway page's spinner away when its wait ends. */
class LoadingObserver(private val activity: TrainIRCTCActivity, private val id: Int) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (!value) activity.popLoadingFragment()
    }
}
