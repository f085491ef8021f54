package com.jalrono.lib.common.login.ui

import android.app.Activity
import android.view.View

/** A toolbar's back arrow: the screen handles it as the back key. */
class NavigationClickListener(private val activity: Activity, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) = activity.onBackPressed()
}
