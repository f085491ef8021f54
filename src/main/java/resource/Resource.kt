package resource

/** What a screen shows for data being loaded: loading, the data, or the error with its code. */
sealed class Resource<T> {

    class Loading<T>(val data: T? = null) : Resource<T>()

    class Success<T>(val data: T) : Resource<T>()

    class Error<T>(val exception: Throwable, val code: Int, val data: T? = null) : Resource<T>() {
        constructor(data: T?, exception: Throwable) : this(exception, 0, data)
    }

    fun onLoading(block: () -> Unit) {
        if (this is Loading) block()
    }

    fun onSuccess(block: (T) -> Unit) {
        if (this is Success) block(data)
    }

    fun onError(block: (Int, Throwable) -> Unit) {
        if (this is Error) block(code, exception)
    }

    fun on(loading: () -> Unit, success: (T) -> Unit, failure: (Int, Throwable) -> Unit) {
        onLoading(loading)
        onSuccess(success)
        onError(failure)
    }
}
