package com.jalrono.lib.tara.speech

import android.os.Bundle

/** What the assistant hears from the device's speech recognizer. */
interface SpeechRecognizerListener {
    fun onSpeechConfigured(params: Bundle)

    fun onRecognitionStarted()

    fun onPartialResults(partialResults: Bundle)

    fun onBeginningOfSpeech()

    fun onBufferReceived(buffer: ByteArray)

    fun onEndOfSpeech()

    fun onReadyForSpeech(params: Bundle)

    fun onResults(results: Bundle)

    fun onRecognitionStopped()
}
