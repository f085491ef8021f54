package com.jalrono.lib.tara.speech

import android.content.Context
import android.content.Intent
import android.speech.SpeechRecognizer

/** Holds the device's speech recognizer, the intent it listens with, and who hears it. */
class SpeechRecognizerHelper(val context: Context, val listener: SpeechRecognizerListener) {
    var recognizer: SpeechRecognizer? = null
    lateinit var recognizerIntent: Intent

    fun startListening() {
        recognizer?.let {
            listener.onRecognitionStarted()
            it.startListening(recognizerIntent)
        }
    }
}
