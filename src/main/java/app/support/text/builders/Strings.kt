package app.support.text.builders

/** Builds a text from its parts. */
object Strings {
    @JvmStatic
    fun append(start: String): StringBuilder = StringBuilder(start)

    @JvmStatic
    fun concat(builder: StringBuilder, value: String?, end: String): String = builder.append(value).append(end).toString()
}
