/*
 * Shows the free-cancellation policy page by placing a FreeCancellationPolicyPWAFragment in
 * R.id.content_view and passing it the activity's listener.
 */
package com.jalrono.train.ixitrain.trainbooking.freecancellation.ui

import helpers.FragmentUtils.findOrAddFragment
import com.jalrono.lib.common.R
import com.jalrono.lib.common.pwa.JalronoSdkActivity
import com.jalrono.lib.common.pwa.JalronoSdkActivityParams

class FreeCancellationPolicyWebViewActivity : JalronoSdkActivity() {

    override fun attachPolicyFragment(jalronoSdkActivityParams: JalronoSdkActivityParams) {
        // The lambda builds a new instance from the params. Whatever fragment is returned must be
        // a FreeCancellationPolicyPWAFragment, or the cast below throws.
        val fragment = findOrAddFragment(
            supportFragmentManager,
            FreeCancellationPolicyPWAFragment.TAG,
            R.id.content_view
        ) {
            FreeCancellationPolicyPWAFragment.newInstance(jalronoSdkActivityParams)
        }
        (fragment as FreeCancellationPolicyPWAFragment).listener = listener
    }

}
