package com.jalrono.lib.components.network

import android.os.AsyncTask

import androidx.lifecycle.LiveData

import com.jalrono.lib.components.framework.ResultException

import core.Resource

class GenericAPILiveData<T> : LiveData<T>() {
    var responseMapper: ((Resource<String?, ResultException>) -> T)? = null
    private var currentTask: GenericApiTask<T>? = null

    fun fetch(urlString: String? = null) {
        currentTask?.cancel(true)
        GenericApiTask(urlString, null, null, this).also {
            currentTask = it
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /** Hands the fetched body, mapped, to the observers. */
    internal fun deliver(result: Resource<String?, ResultException>) {
        responseMapper?.let { value = it(result) }
    }

    enum class METHOD {
        GET, POST
    }
}
