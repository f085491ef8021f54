package upiapps

import androidx.core.os.bundleOf
import com.jalrono.payment.models.Upi
import com.jalrono.payment.recommendation.ui.UpiOptionsFragment
import com.jalrono.payment.upi.UpiFragment

/**
 * "Pay with a UPI id" of the UPI section: opens the UPI sheet; the app or the checked id chosen
 * there is paid with (a collect request keeps the id for next time).
 */
class UpiOptionsAdapterListener(private val fragment: UpiFragment) : UpiFragment.UpiActionListener {
    override fun onAction() {
        val sheet = UpiOptionsFragment()
        sheet.arguments = bundleOf(
            "KEY_UPI" to fragment.upiData, "KEY_AMOUNT" to fragment.paymentsViewModel.amountDetails.value,
            "KEY_ORDER_ID" to fragment.orderId, "KEY_ORDER_DATE" to fragment.sessionDate
        )
        sheet.listener = object : UpiOptionsFragment.UpiSelectionListener {
            override fun onUpiSelected(upi: Upi, isIntent: Boolean) {
                fragment.paymentLauncher?.onPaymentModeSelected(upi, !isIntent)
            }
        }
        sheet.show(fragment.childFragmentManager, UpiOptionsFragment.TAG)
    }
}
