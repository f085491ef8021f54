/*
 * Shows a section of native payment apps, with its name and offers taken from the fragment's
 * arguments and one clickable row for each shown app, rebuilt each time the shared view model
 * reports installed UPI apps. onCreate must run first, because it injects the factory, reads the
 * argument and gets the view model scoped to the parent fragment. An app whose package name is
 * CRED is shown only after its eligibility check answers. Any other app is shown only when its
 * package is among the reported UPI apps. Clicking a row passes that app to listener, if one is
 * set.
 */
package com.jalrono.payment.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.lib.utils.AppUtils
import com.jalrono.payment.async.PaymentsViewModel
import com.jalrono.payment.models.ThirdPartyPaymentApp
import views.ViewUtils
import databinding.FragmentNativeAppsBinding
import databinding.LayoutNativePaymentAppBinding
import id.PaymentsViewModelFactory
import paymentmodels.Eligibility
import javax.inject.Inject
import kotlinx.coroutines.launch
import launcher.PaymentLauncher
import unnamed.Injector
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class NativePaymentAppsFragment : BaseFragment() {

    val cache = LinkedHashMap<Any, Any>()

    companion object {
        // @JvmField exposes this as a plain static field to Java code, and the cast holds because
        // a named top-level class has a canonical name.
        @JvmField
        val className: String = NativePaymentAppsFragment::class.java.canonicalName as String
    }

    @Inject
    lateinit var viewModelFactory: PaymentsViewModelFactory

    lateinit var nativePaymentApps: NativePaymentApps

    lateinit var viewmodel: PaymentsViewModel

    lateinit var binding: FragmentNativeAppsBinding

    /**
     * Receives the chosen app when a row is clicked; while it is null, clicks do nothing.
     */
    var listener: PaymentLauncher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before everything else so that viewModelFactory is already set when the
        // view model is created below.
        Injector.inject(this)
        super.onCreate(savedInstanceState)
        // The argument must be present and of this type, or the cast throws.
        nativePaymentApps = arguments?.getSerializable(
            "KEY_NATIVE_PAYMENT_APPS") as NativePaymentApps
        // Scoping to the parent fragment shares one PaymentsViewModel between the parent and any
        // child that asks the same way; requireParentFragment throws if there is no parent
        // fragment.
        viewmodel = ViewModelProviders.of(this.requireParentFragment(), viewModelFactory)[PaymentsViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentNativeAppsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.sectionName = nativePaymentApps.sectionName
        binding.offers = nativePaymentApps.offers
        // Hides the apps list, the offers and the loading view, so only the offers are visible
        // until the app list arrives.
        toggleViews()
        ViewUtils.showViews(arrayOf<View>(binding.offersView), View.VISIBLE)
        // Each emission clears the container and rebuilds the rows from the whole argument list,
        // so a new emission replaces the rows instead of adding to them.
        viewmodel.loadNativeUpiApps().observe(viewLifecycleOwner) { upiAppItems ->
            binding.llAppsContainer.removeAllViews()
            // launch returns without waiting for the loop, so rows that come after a pending
            // eligibility check are added after the container is already visible.
            lifecycleScope.launch {
                nativePaymentApps.apps.forEachIndexed { index, nativePaymentApp ->
                    // CRED needs an eligibility check, other apps must be installed UPI apps
                    val isPackageAvailable = if (nativePaymentApp.packageName == "CRED") {
                        // Suspends the loop until the eligibility result arrives, so later apps
                        // wait and the rows keep the order of nativePaymentApps.
                        suspendCoroutine { continuation ->
                            viewmodel.checkPaymentEligibility(nativePaymentApp.paymentReference)
                                .observe(viewLifecycleOwner) {
                                val isEligible = (it.data as Eligibility).isEligible
                                continuation.resume(isEligible)
                            }
                        }
                    } else {
                        // Matches on the exact package name; if the UPI list is empty, no app
                        // other than CRED is shown.
                        upiAppItems.firstOrNull { it.packageName == nativePaymentApp.packageName } != null
                    }
                    if (isPackageAvailable) {
                        binding.isLoading = true
                        // True when no row has been shown yet, counting only the apps actually
                        // shown.
                        val isFirst = binding.llAppsContainer.childCount == 0
                        val appBinding = LayoutNativePaymentAppBinding.inflate(
                            LayoutInflater.from(requireContext()),
                            binding.llAppsContainer, false
                        )
                        appBinding.app = nativePaymentApp
                        appBinding.appItemLayout.setOnClickListener {
                            listener?.let {
                                it.onPaymentModeSelected(
                                    ThirdPartyPaymentApp(
                                        nativePaymentApp.packageName,
                                        nativePaymentApp.name
                                    ), false
                                )
                            }
                        }
                        binding.llAppsContainer.addView(appBinding.root)
                        if (!isFirst) {
                            // add divider above this row
                            val view = View(requireContext())
                            view.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                AppUtils.dpToPx(requireContext(), 1)
                            )
                            view.setBackgroundColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.divider
                                )
                            )
                            // The divider is inserted at childCount - 1, just before the row added
                            // above: with rows A and B the children become A, divider, B, so no
                            // divider is ever above the first row.
                            binding.llAppsContainer.addView(view, binding.llAppsContainer.childCount - 1)
                        }
                    }
                }
            }
            // Runs right after the launch, not after the loop ends; it hides the offers again and
            // then shows the apps container.
            toggleViews()
            ViewUtils.showViews(arrayOf<View>(binding.llAppsContainer), View.VISIBLE)
        }
    }

    fun toggleViews() {
        ViewUtils.hideViews(binding.llAppsContainer, binding.offersView, binding.loadingView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cache.clear()
    }
}
