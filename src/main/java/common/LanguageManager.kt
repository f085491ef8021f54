package common

import android.content.Context
import android.preference.PreferenceManager

/** The language the user picked for the app (the "language" preference), English by default. */
class LanguageManager private constructor() {

    class Language(val code: String)

    fun getLanguage(context: Context): Language =
        Language(PreferenceManager.getDefaultSharedPreferences(context).getString("language", "en") ?: "en")

    companion object {
        private val INSTANCE = LanguageManager()

        @JvmStatic
        fun getInstance(): LanguageManager = INSTANCE
    }
}
