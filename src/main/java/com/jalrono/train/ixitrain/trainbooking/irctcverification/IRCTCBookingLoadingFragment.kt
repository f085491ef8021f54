package com.jalrono.train.ixitrain.trainbooking.irctcverification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

/** A spinner over the railway booking page while it waits. */
class IRCTCBookingLoadingFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ProgressBar(inflater.context)

    /** Back while waiting takes the spinner away. */
    fun onBackPressed() {
        parentFragmentManager.popBackStack()
    }

    companion object {
        const val TAG = "IRCTCBookingLoading"
    }
}
