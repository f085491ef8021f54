package com.jalrono.lib.auth.login.viewmodel

import androidx.fragment.app.Fragment

/** The sign-in step a payment section keeps for its customer; the section calls nothing on it yet. */
class LoginHelper(private val fragment: Fragment, private val index: Int)
