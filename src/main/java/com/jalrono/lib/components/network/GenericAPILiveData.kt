package com.jalrono.lib.components.network

import android.os.AsyncTask

import androidx.lifecycle.LiveData

import core.Resource

class GenericAPILiveData<T> : LiveData<T>() {
    var responseMapper: ((Resource<String?>) -> T)? = null
    private var currentTask: GenericApiTask<T>? = null

    fun fetch(urlString: String? = null) {
        currentTask?.cancel(true)
        GenericApiTask(urlString, null, null, this).also {
            currentTask = it
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    enum class METHOD {
        GET, POST
    }
}
