package tracking

/** A feature whose use is tracked: its name and the time of its use. */
interface TrackedFeature {
    fun getName(): String

    fun getTimestamp(): String
}
