/*
 * Turns text and/or a cached id into a query for a text-to-speech endpoint, then has a background
 * task load that URL into the assigned MediaPlayer and prepare it. A player must be set on
 * mediaPlayer before playText is called, because the task does no work when it is null. Each call
 * replaces playTask.
 */
package com.jalrono.lib.tara.audio

import android.media.MediaPlayer
import androidx.lifecycle.MutableLiveData
import com.jalrono.lib.components.framework.AsyncTask
import com.jalrono.lib.utils.NetworkUtils
import java.net.URLEncoder

class AudioPlayerHelper {

    var mediaPlayer: MediaPlayer? = null
    var playTask: TtsPlayTask? = null
    var playingState: MutableLiveData<Boolean> = MutableLiveData()
    var enabled = true

    fun playText(text: String?, cachedId: String?) {
        if (!enabled) return
        var params: String? = ""
        var hasText = false
        if (text != null) {
            // For example, text "hi there" with cachedId "42" gives "text=hi+there&cachedId=42",
            // because only the text is URL-encoded.
            params += "text=" + URLEncoder.encode(text, "UTF-8")
            hasText = true
        }
        if (cachedId != null) {
            if (hasText) {
                params += "&"
            }
            params += "cachedId=$cachedId"
        }
        if (params != null) {
            playTask = TtsPlayTask(mediaPlayer)
            playTask!!.execute(params)
        }
    }

    class TtsPlayTask(val player: MediaPlayer?) : AsyncTask() {

        override fun doInBackground(params: Array<Any?>): Any? {
            try {
                if (player != null) {
                    // The player is reset before each request, on the thread that prepares it, so
                    // a new data source can be set on it.
                    player.reset()
                    // params[0] is the query string built by playText, appended after the endpoint
                    // path.
                    player.setDataSource(NetworkUtils.getBaseUrl() + "/tara/v1/tts?" + params[0])
                    player.prepare()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return Unit
        }
    }

    companion object {
        var instance = AudioPlayerHelper()
    }
}
