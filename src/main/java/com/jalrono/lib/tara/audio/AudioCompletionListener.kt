package com.jalrono.lib.tara.audio

import android.media.MediaPlayer

/** Marks the spoken answer as finished. */
class AudioCompletionListener(private val helper: AudioPlayerHelper) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        helper.playingState.value = false
    }
}
