package com.jalrono.lib.tara.speech

import android.os.Bundle
import android.speech.RecognitionListener

/** Passes the recognizer's callbacks on to the helper's listener; an error ends the recognition. */
class RecognitionListenerAdapter(private val helper: SpeechRecognizerHelper) : RecognitionListener {
    override fun onReadyForSpeech(params: Bundle) = helper.listener.onReadyForSpeech(params)

    override fun onBeginningOfSpeech() = helper.listener.onBeginningOfSpeech()

    override fun onRmsChanged(rmsdB: Float) = Unit

    override fun onBufferReceived(buffer: ByteArray) = helper.listener.onBufferReceived(buffer)

    override fun onEndOfSpeech() = helper.listener.onEndOfSpeech()

    override fun onError(error: Int) = helper.listener.onRecognitionStopped()

    override fun onResults(results: Bundle) = helper.listener.onResults(results)

    override fun onPartialResults(partialResults: Bundle) = helper.listener.onPartialResults(partialResults)

    override fun onEvent(eventType: Int, params: Bundle) = Unit
}
