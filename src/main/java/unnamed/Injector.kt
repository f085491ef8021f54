package unnamed

import androidx.fragment.app.Fragment
import com.jalrono.payment.app.NativePaymentAppsFragment
import com.jalrono.payment.app.cred.CredPaymentFragment
import com.jalrono.payment.emi.EmiFragment
import com.jalrono.payment.emi.ui.EmiOptionsFragment
import com.jalrono.payment.recommendation.ui.UpiOptionsFragment
import com.jalrono.payment.recommendation.ui.UpiWebCollectFragment
import com.jalrono.payment.upi.UpiFragment
import com.jalrono.payment.view.PaymentOptionsFragment
import config.RemoteConfig
import id.PaymentsViewModelFactory

/**
 * Hands the payment screens what they take injected. The payment options pane gets the view model
 * factory of its transaction; the sections it holds share that factory (and so its view model)
 * and start their payments through the pane.
 */
object Injector {

    @JvmStatic
    fun inject(fragment: PaymentOptionsFragment) {
        fragment.viewModelFactory =
            PaymentsViewModelFactory(fragment.requireArguments().getString("KEY_TXNID"), fragment.requireActivity())
        fragment.remoteConfig = RemoteConfig.getInstance()
    }

    @JvmStatic
    fun inject(fragment: UpiFragment) {
        fragment.viewModelFactory = factoryOf(fragment)
        fragment.remoteConfig = RemoteConfig.getInstance()
        fragment.paymentLauncher = paneOf(fragment)?.paymentActionListener
    }

    @JvmStatic
    fun inject(fragment: NativePaymentAppsFragment) {
        fragment.viewModelFactory = factoryOf(fragment)
    }

    @JvmStatic
    fun inject(fragment: CredPaymentFragment) {
        fragment.viewModelFactory = factoryOf(fragment)
    }

    @JvmStatic
    fun inject(fragment: EmiFragment) {
        fragment.viewmodelFactory = factoryOf(fragment)
    }

    @JvmStatic
    fun inject(fragment: EmiOptionsFragment) {
        fragment.viewmodelFactory = factoryOf(fragment)
    }

    @JvmStatic
    fun inject(fragment: UpiOptionsFragment) {
        fragment.factory = factoryOf(fragment)
    }

    @JvmStatic
    fun inject(fragment: UpiWebCollectFragment) {
        fragment.factory = factoryOf(fragment)
    }

    private fun paneOf(fragment: Fragment): PaymentOptionsFragment? =
        generateSequence(fragment.parentFragment) { it.parentFragment }.filterIsInstance<PaymentOptionsFragment>().firstOrNull()
            ?: fragment.activity?.supportFragmentManager?.findFragmentByTag(PaymentOptionsFragment.FRAGMENT_TAG) as? PaymentOptionsFragment

    private fun factoryOf(fragment: Fragment): PaymentsViewModelFactory =
        paneOf(fragment)?.viewModelFactory ?: PaymentsViewModelFactory(null, fragment.requireActivity())
}
