package network

/** Creates the app's server APIs. */
interface RetrofitManager {
    fun <S> create(serviceClass: Class<S>): S
}
