package validation

/** A card security code: three or four digits. */
object CvvValidator {
    @JvmStatic
    fun isValid(cvv: String?): Boolean = cvv != null && cvv.matches(Regex("\\d{3,4}"))
}
