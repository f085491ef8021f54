package com.jalrono.lib.components.network

import android.os.AsyncTask

import com.jalrono.lib.components.framework.ResultException
import com.jalrono.lib.utils.http.HttpClient

import core.Resource

import java.io.IOException

/** Fetches one address for a GenericAPILiveData (GET, or POST with a JSON body) and hands it the body. */
class GenericApiTask<T>(
    private val url: String?,
    private val method: GenericAPILiveData.METHOD?,
    private val body: String?,
    private val liveData: GenericAPILiveData<T>,
) : AsyncTask<Void, Void, Resource<String?, ResultException>>() {

    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: Void?): Resource<String?, ResultException> = try {
        val client = HttpClient.getInstance()
        Resource.success(
            if (method == GenericAPILiveData.METHOD.POST) client.post(String::class.java, url, HttpClient.ContentType.JSON, body ?: "{}")
            else client.get(String::class.java, url)
        )
    } catch (e: IOException) {
        Resource.failure(ResultException(0, e.message))
    }

    @Deprecated("AsyncTask")
    override fun onPostExecute(result: Resource<String?, ResultException>) {
        liveData.deliver(result)
    }
}
