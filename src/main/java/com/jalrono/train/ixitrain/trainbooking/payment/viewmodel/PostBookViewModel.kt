package com.jalrono.train.ixitrain.trainbooking.payment.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalrono.lib.components.framework.ResultException
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi
import com.jalrono.train.ixitrain.trainbooking.postbook.PostBookResponse

import org.json.JSONObject

import java.util.concurrent.Executors

/**
 * After the railway's booking page: asks the booking server how the trip's booking went
 * (POST /trains/v1/booking/post-book) and hands the answer to the page's host through live data.
 */
class PostBookViewModel : ViewModel() {

    var tripId: String? = null

    /** The last answer of the server. */
    var postBookResponse: PostBookResponse = PostBookResponse()

    val loadingLiveData = MutableLiveData<Boolean>()
    val retryLiveData = MutableLiveData<String>()
    val errorMessageLiveData = MutableLiveData<String>()
    val navigationLiveData = MutableLiveData<String>()
    val toastLiveData = MutableLiveData<String>()
    val dialogLiveData = MutableLiveData<Boolean>()
    val bookingStatusLiveData = MutableLiveData<PostBookResponse>()
    val finishLiveData = MutableLiveData<Int>()
    val progressLiveData = MutableLiveData<Boolean>()

    fun postBook(previousPassword: String?, autoSubmit: Boolean?) {
        val trip = tripId ?: return
        progressLiveData.value = true
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            try {
                val response: PostBookResponse = BookingApi.post(
                    "/trains/v1/booking/post-book", JSONObject().put("tripId", trip), PostBookResponse::class.java
                )
                postBookResponse = response
                bookingStatusLiveData.postValue(response)
            } catch (e: ResultException) {
                errorMessageLiveData.postValue(e.message)
            } finally {
                progressLiveData.postValue(false)
            }
        }
        executor.shutdown()
    }
}
