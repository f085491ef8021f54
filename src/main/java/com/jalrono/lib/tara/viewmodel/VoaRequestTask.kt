package com.jalrono.lib.tara.viewmodel

import android.os.AsyncTask
import com.google.gson.Gson
import com.jalrono.lib.tara.model.VoaResponseModel
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.lib.utils.http.CacheManager
import org.json.JSONObject

/**
 * Posts a request to the assistant and hands the response to the view model's live data. A failed
 * request delivers nothing.
 */
abstract class VoaRequestTask(
    private val viewModel: JalronoVoiceNavViewModel,
    private val request: JSONObject,
    private val path: String
) : AsyncTask<Void, Void, VoaResponseModel?>() {

    override fun doInBackground(vararg params: Void?): VoaResponseModel? {
        return try {
            val body = CacheManager.getInstance().fetch(
                String::class.java, NetworkUtils.getBaseUrl() + path,
                CacheManager.HttpMethod.POST, request.toString()
            )
            Gson().fromJson(body, VoaResponseModel::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onPostExecute(result: VoaResponseModel?) {
        if (result != null) {
            viewModel.voaLiveData.value = result
        }
    }
}

/** Starts a session for a screen: {"screen", "language_code"}. */
class VoaStartTask(viewModel: JalronoVoiceNavViewModel, request: JSONObject) :
    VoaRequestTask(viewModel, request, "/tara/v1/start")

/** Sends what the user said: {"user_req": {"user_query"}, "meta": {"query_origin", "screen_id"}}. */
class VoiceQueryTask(viewModel: JalronoVoiceNavViewModel, request: JSONObject) :
    VoaRequestTask(viewModel, request, "/tara/v1/query")
