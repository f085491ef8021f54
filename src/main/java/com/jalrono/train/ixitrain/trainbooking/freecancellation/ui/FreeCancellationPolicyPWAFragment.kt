package com.jalrono.train.ixitrain.trainbooking.freecancellation.ui

import com.jalrono.lib.common.pwa.JalronoSdkActivityParams
import com.jalrono.lib.common.pwa.PwaFragment

/** The free cancellation policy page. */
class FreeCancellationPolicyPWAFragment : PwaFragment() {

    companion object {
        const val TAG = "FreeCancellationPolicyPWAFragment"

        @JvmStatic
        fun newInstance(params: JalronoSdkActivityParams): FreeCancellationPolicyPWAFragment =
            FreeCancellationPolicyPWAFragment().apply { arguments = PwaFragment.arguments(params) }
    }
}
