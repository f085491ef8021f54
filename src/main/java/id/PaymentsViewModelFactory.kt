package id

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.lib.utils.http.retrofit.RetrofitManagerImpl
import com.jalrono.payment.async.PaymentsViewModel
import com.jalrono.payment.async.UpiViewModel
import com.jalrono.payment.emi.lifecycle.EmiViewModel
import com.jalrono.payment.emi.repo.EmiRepositoryImpl
import ie.PaymentService
import okhttp3.OkHttpClient
import service.EmiService
import service.UpiService
import ud.PaymentComponent

/** Creates the payment screens' view models for one transaction, with the server APIs they use. */
class PaymentsViewModelFactory(
    private val transactionId: String?,
    private val activity: FragmentActivity
) : ViewModelProvider.Factory {

    private val retrofit by lazy { RetrofitManagerImpl(OkHttpClient(), NetworkUtils.getBaseUrl() + "/") }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        PaymentsViewModel::class.java -> PaymentsViewModel(
            checkNotNull(transactionId) { "No transaction" },
            retrofit.create(PaymentService::class.java),
            PaymentComponent.Builder(activity)
        )
        UpiViewModel::class.java -> UpiViewModel(retrofit.create(UpiService::class.java))
        EmiViewModel::class.java -> EmiViewModel(EmiRepositoryImpl(retrofit.create(EmiService::class.java)))
        else -> throw IllegalArgumentException("Unknown view model $modelClass")
    } as T
}
