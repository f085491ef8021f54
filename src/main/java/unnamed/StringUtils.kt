package unnamed

object StringUtils {
    /** The parts one after another. */
    @JvmStatic
    fun concat(vararg parts: String?): String = parts.joinToString("")
}
