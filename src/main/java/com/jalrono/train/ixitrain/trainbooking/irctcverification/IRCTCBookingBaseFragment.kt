package com.jalrono.train.ixitrain.trainbooking.irctcverification

import androidx.fragment.app.Fragment

import callbacks.IrctcBookingFragmentCallback

/** The railway booking page shown by TrainIRCTCActivity, natively or on the web. */
abstract class IRCTCBookingBaseFragment : Fragment() {

    var bookingCallback: IrctcBookingFragmentCallback? = null

    /** When the page started loading, null before. */
    protected var loadStartTime: Long? = null

    fun getPageLoadStartTime(): Long? = loadStartTime

    abstract fun handleBackPress()

    companion object {
        const val TAG = "IRCTCBookingPage"
    }
}
