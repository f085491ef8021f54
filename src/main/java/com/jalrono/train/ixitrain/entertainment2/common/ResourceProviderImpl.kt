package com.jalrono.train.ixitrain.entertainment2.common

import android.content.Context
import androidx.core.content.ContextCompat
import com.jalrono.lib.utils.NetworkUtils

/** Reads resources and the connection state through the application's context. */
class ResourceProviderImpl(context: Context) : ResourceProvider {

    private val context: Context = context.applicationContext

    override fun getString(id: Int): String = context.getString(id)

    override fun getColor(id: Int): Int = ContextCompat.getColor(context, id)

    override fun isNetworkAvailable(): Boolean = NetworkUtils.isNetworkAvailable(context)
}
