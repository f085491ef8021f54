/*
 * Builds a card for one recommended UPI option from arguments written by newInstance, binds the
 * option and its tags into the layout, and makes the whole card clickable. It must be created
 * through newInstance, because onViewCreated reads every key that newInstance writes, and the
 * binding from onCreateView must exist before that read.
 */
package com.jalrono.payment.recommendation.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.payment.models.Upi
import com.jalrono.payment.upi.TypeUpi
import databinding.FragmentUpiRecommendedBinding
import listeners.UpiClickListener
import java.util.Date

class UpiRecommendationFragment : BaseFragment() {

  lateinit var binding: FragmentUpiRecommendedBinding
  var listener: UpiRecommendationListener? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Inflated through DataBindingUtil so the layout's tags and upi variables can be set later in
    // onViewCreated.
    binding = DataBindingUtil.inflate(
      inflater,
      R.layout.fragment_upi_recommended,
      container,
      false
    )
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val tags = arguments?.getStringArrayList(KEY_TAGS)
    // These casts throw if the fragment was built without its arguments; only the tags read
    // tolerates a missing key and binds null.
    val upi = arguments?.getSerializable(KEY_UPI) as TypeUpi
    val amount = arguments?.getFloat(KEY_AMOUNT) as Float
    val orderId = arguments?.getString(KEY_ORDER_ID) as String
    val orderDate = arguments?.getSerializable(KEY_ORDER_DATE) as Date
    binding.tags = tags
    binding.upi = upi
    // The card root carries the click handling, built from this fragment and the order values read
    // above.
    binding.root.setOnClickListener(
      UpiClickListener(
        this, upi, amount, orderId, orderDate
      )
    )
  }

  interface UpiRecommendationListener {

    fun onUpiSelected(upi: Upi, asGuestVPA: Boolean)
  }

  companion object {

    val TAG: String = UpiRecommendationFragment::class.java.canonicalName as String

    const val KEY_TAGS = "KEY_TAGS"
    const val KEY_UPI = "KEY_UPI"
    const val KEY_AMOUNT = "KEY_AMOUNT"
    const val KEY_ORDER_ID = "KEY_ORDER_ID"
    const val KEY_ORDER_DATE = "KEY_ORDER_DATE"

    fun newInstance(upi: TypeUpi, amount: Float, tags: List<String>, orderId: String, orderDate: Date) =
      UpiRecommendationFragment().apply {
        arguments = Bundle().apply {
          putSerializable(KEY_UPI, upi)
          putFloat(KEY_AMOUNT, amount)
          // Copied into an ArrayList because the Bundle API accepts only that list type.
          putStringArrayList(KEY_TAGS, ArrayList(tags))
          putString(KEY_ORDER_ID, orderId)
          putSerializable(KEY_ORDER_DATE, orderDate)
        }
      }
  }
}
