package network

import com.jalrono.lib.components.framework.ResultException
import result.ApiResponse

/** The body the app's server answers with: {"data": ...} or {"errors": {code, message}}. */
class ServerResponse<T>(val data: T?, val errors: ServerError?) {
    class ServerError(val code: Int, val message: String?)
}

fun <T> ServerResponse<T>.toResult(): ApiResponse<T> =
    if (errors != null || data == null) {
        ApiResponse.Error(ResultException(errors?.code ?: 0, errors?.message))
    } else {
        ApiResponse.Success(data)
    }
