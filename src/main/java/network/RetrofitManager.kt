package network

/**
 * Makes the client of a REST API from its service interface.
 */
interface RetrofitManager {
    fun <S> create(serviceClass: Class<S>): S
}
