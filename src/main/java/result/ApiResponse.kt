package result

/** The answer of a server call: its data, or the exception it failed with. */
sealed class ApiResponse<out T> {

    class Success<out T>(val data: T) : ApiResponse<T>()

    class Error(val exception: Exception) : ApiResponse<Nothing>()

    val isSuccess: Boolean
        get() = this is Success

    fun asSuccess(): Success<T> = this as Success<T>

    fun asError(): Error = this as Error
}
