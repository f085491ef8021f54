/*
 * Shows the pay-later options by hosting one child fragment for LazyPay and one for Simpl in its
 * own containers. onCreate reads the pay-later info and payment options from its arguments.
 * onViewCreated then hides or shows the divider and each container, depending on which option
 * models are present. It reuses or creates each child fragment, installs it, and points its
 * listener back at this fragment.
 */
package com.jalrono.payment.paylater

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.payment.models.PaymentOptions
import com.jalrono.payment.paylater.simpl.SimplFragment

import databinding.FragmentPayLaterContainerBinding

import listeners.LazyPayListener
import listeners.SimplListener

/**
 * container that combines the display of LazyPay/SimplPay
 */
class PayLaterContainerFragment : BaseFragment() {

	/**
	 * Holds the optional lazyPayOption and simplInfoModel; a null model hides that option.
	 */
	private lateinit var typePayLater: TypePayLater

	private lateinit var paymentOptions: PaymentOptions

	private lateinit var binding: FragmentPayLaterContainerBinding

	private val itemCache = LinkedHashMap<Int, View>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Both keys must be present and of the cast types; otherwise the cast throws, or the
		// lateinit fields stay unset and onViewCreated fails on first access.
		arguments?.run {
			typePayLater = getSerializable("KEY_PAY_LATER_INFO") as TypePayLater
			paymentOptions = getSerializable("KEY_PAYMENT_OPTION") as PaymentOptions
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		binding = FragmentPayLaterContainerBinding.inflate(inflater)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The divider is hidden only when neither option is present; with one or both present it
		// shows.
		val canHideDivider =
			typePayLater.lazyPayOption == null && typePayLater.simplInfoModel == null
		if (canHideDivider) {
			binding.divider.visibility = View.GONE
		} else {
			binding.divider.visibility = View.VISIBLE
		}

		// lazy pay related ui
		if (typePayLater.lazyPayOption == null) {
			binding.lazyPayContainer.visibility = View.GONE
		} else {
			// Looked up by tag first, so after the fragment manager restores its children the
			// existing instance is reused instead of building a second one.
			var lazyPayFragment = childFragmentManager.findFragmentByTag(
				LazyPayFragment.TAG
			) as LazyPayFragment?
			typePayLater.lazyPayOption?.let { lazyPayOption ->
				if (lazyPayFragment == null) {
					val options = paymentOptions
					lazyPayFragment = LazyPayFragment().apply {
						arguments = Bundle().apply {
							putSerializable("KEY_LAZY_PAY_DATA", lazyPayOption)
							putSerializable("KEY_PAYMENT_OPTIONS", options)
						}
					}
				}

				// replace clears whatever is in the container before adding, and
				// commitAllowingStateLoss does not throw if state was already saved, though the
				// change may then be lost.
				childFragmentManager
					.beginTransaction()
					.replace(
						R.id.fl_lazy_option_container,
						lazyPayFragment!!,
						LazyPayFragment.TAG
					)
					.commitAllowingStateLoss()
				// Assigned whether the child was found or newly created, so a reused instance also
				// reports to this container.
				lazyPayFragment?.listener = LazyPayListener(this@PayLaterContainerFragment)
			}
		}

		// simpl pay related ui
		if (typePayLater.simplInfoModel == null) {
			binding.simplContainer.visibility = View.GONE
		} else {
			var simplFragment = childFragmentManager.findFragmentByTag(
				SimplFragment.TAG
			) as SimplFragment?
			typePayLater.simplInfoModel?.let { simplInfoModel ->
				if (simplFragment == null) {
					val options = paymentOptions
					simplFragment = SimplFragment().apply {
						arguments = Bundle().apply {
							putSerializable("KEY_TYPE_SIMPL_PAY", simplInfoModel)
							putSerializable("KEY_TYPE_PAYMENT_OPTIONS", options)
						}
					}
				}

				childFragmentManager
					.beginTransaction()
					.replace(
						R.id.fl_simpl_option_container,
						simplFragment!!,
						SimplFragment.TAG
					)
					.commitAllowingStateLoss()
				// Same as the LazyPay branch: the listener is assigned on every view creation.
				simplFragment?.listener = SimplListener(this@PayLaterContainerFragment)
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Dropped together with the view, so no cached View outlives its layout.
		itemCache.clear()
	}
}
