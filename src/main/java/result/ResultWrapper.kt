package result

/** The outcome of a background task: its data, or the exception that stopped it. */
class ResultWrapper<T, E : Exception> private constructor(private val value: Any?, val exception: Exception?) {

    constructor(data: T) : this(data as Any?, null)

    constructor(exception: Exception) : this(null, exception)

    @Suppress("UNCHECKED_CAST")
    val data: T
        get() = value as T

    fun isSuccessful(): Boolean = exception == null
}
