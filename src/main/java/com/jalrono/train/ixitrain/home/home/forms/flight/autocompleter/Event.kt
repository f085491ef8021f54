package com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter

/**
 * A value handed once: the first to ask for the content gets it, later ones get null.
 */
class Event<T>(private val content: T) {

    private var handled = false

    fun getContentIfNotHandled(): T? {
        if (handled) return null
        handled = true
        return content
    }
}
