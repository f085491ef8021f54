package com.jalrono.train.ixitrain.entertainment2.common

import androidx.annotation.ColorRes
import androidx.annotation.StringRes

/** The texts, colours and connection state a view model reads without holding a context. */
interface ResourceProvider {

    fun getString(@StringRes id: Int): String

    fun getColor(@ColorRes id: Int): Int

    fun isNetworkAvailable(): Boolean
}
