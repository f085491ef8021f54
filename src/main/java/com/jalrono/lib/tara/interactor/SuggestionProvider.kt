package com.jalrono.lib.tara.interactor

import com.jalrono.lib.tara.model.SuggestionModel

/** A screen that offers its own suggestions, listed before the assistant's. */
interface SuggestionProvider {
    fun getSuggestions(): List<SuggestionModel?>
}
