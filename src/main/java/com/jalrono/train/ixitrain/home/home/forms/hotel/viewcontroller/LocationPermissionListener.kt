package com.jalrono.train.ixitrain.home.home.forms.hotel.viewcontroller

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

/**
 * The answer to the hotel autocompleter's location request. The location is read only when "near
 * me" is tapped, so the answer itself changes nothing; a rationale goes on to the request.
 */
class LocationPermissionListener : MultiplePermissionsListener {

    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
    }

    override fun onPermissionRationaleShouldBeShown(
        permissions: MutableList<PermissionRequest>?,
        token: PermissionToken?
    ) {
        token?.continuePermissionRequest()
    }
}
