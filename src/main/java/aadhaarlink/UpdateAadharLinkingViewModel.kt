package aadhaarlink

import android.os.AsyncTask
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalrono.lib.components.framework.ResultException
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi
import org.json.JSONObject

/** Tells the booking server where the Aadhaar linking of a railway account stands; the answer's message, or its error. */
class UpdateAadharLinkingViewModel : ViewModel() {

    class LinkStatus(val message: String?, val error: ResultException?)

    val requestStatus = MutableLiveData<LinkStatus>()

    fun updateAadharLinkRequestStatus(status: String, loginId: String) {
        val body = JSONObject().put("status", status).put("loginId", loginId)
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            try {
                val answer = BookingApi.post<LinkAnswer>("/trains/v1/booking/aadhaar-link", body, LinkAnswer::class.java)
                requestStatus.postValue(LinkStatus(answer.message, null))
            } catch (e: ResultException) {
                requestStatus.postValue(LinkStatus(null, e))
            }
        }
    }

    class LinkAnswer(val message: String?)
}
