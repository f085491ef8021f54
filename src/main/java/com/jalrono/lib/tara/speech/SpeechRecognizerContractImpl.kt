package com.jalrono.lib.tara.speech

import android.os.Bundle

/**
 * A base [SpeechRecognizerListener] with no-op implementations of its callbacks, so that
 * subclasses only override the ones they need.
 */
internal abstract class SpeechRecognizerContractImpl : SpeechRecognizerListener {

    /**
     * The final no-ops cannot be overridden. Subclasses can react only to onBeginningOfSpeech,
     * onEndOfSpeech and onResults, and widening that set means dropping final.
     */
    final override fun onSpeechConfigured(params: Bundle) = Unit

    final override fun onRecognitionStarted() = Unit

    final override fun onPartialResults(partialResults: Bundle) = Unit

    override fun onBeginningOfSpeech() = Unit

    final override fun onBufferReceived(buffer: ByteArray) = Unit

    override fun onEndOfSpeech() = Unit

    final override fun onReadyForSpeech(params: Bundle) = Unit

    override fun onResults(results: Bundle) = Unit

    final override fun onRecognitionStopped() = Unit
}
