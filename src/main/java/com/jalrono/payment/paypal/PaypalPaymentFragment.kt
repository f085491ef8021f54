/*
 * Shows one PayPal payment row with its name, logo and offer rows when a browser offering Custom
 * Tabs, or Chrome, is installed, and otherwise hides its parent container. A tap on the row runs
 * UpdatedPaymentDataTask, and paymentDataObserver handles paymentDataLiveData. On success it
 * stores the returned order id and runs an info task, and infoObserver then opens
 * PaypalPaymentActivity with the redirect URL. That activity's result feeds PaypalPaymentTask, and
 * statusObserver passes the outcome to the listener. onCreate must fill the lateinit fields from
 * arguments before onViewCreated reads them.
 */
package com.jalrono.payment.paypal

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.lib.components.framework.ResultException
import com.jalrono.payment.async.UpdatedPaymentDataTask
import com.jalrono.payment.models.PaymentStatus
import com.jalrono.payment.paylater.PaymentData
import com.squareup.picasso.Picasso

import databinding.RowCardOfferBinding
import com.jalrono.core.network.result.ApiInfoResult
import com.jalrono.core.network.result.ApiResult
import com.jalrono.checkout.paypal.PaymentUpdateCallback
import com.jalrono.checkout.paypal.PaypalPaymentInfoViewModel
import com.jalrono.checkout.paypal.PaypalPaymentViewModel
import h.i.d.l.e.k.s0

class PaypalPaymentFragment : BaseFragment() {

    companion object {
        @JvmStatic
        val TAG = PaypalPaymentFragment::class.java.simpleName
    }

    /**
     * Read from the "KEY_PAYPAL_INFO" argument in onCreate. onViewCreated reads it without a
     * check, so the fragment needs that argument or the lateinit access throws.
     */
    lateinit var typePayPal: TypePayPal

    /**
     * Starts as the "KEY_PAYMENT_OPTION" argument and is replaced by the order id from a
     * successful payment-data result, so later info and update tasks use the returned id.
     */
    private lateinit var orderId : String
    /**
     * Gets the final outcome of the flow. It is cleared in onDetach so callbacks stop once the
     * fragment leaves its host.
     */
    var listener: PaymentListener? = null

    /**
     * Fragment-scoped and created on first use. It is the same instance that onActivityResult
     * fetches again through ViewModelProviders.
     */
    private val viewModel : PaypalPaymentViewModel by lazy {
        ViewModelProviders.of(this).get(PaypalPaymentViewModel::class.java)
    }

    /**
     * Handles the result of the update task started by the row's click listener. A null result is
     * ignored, an error shows a toast, and a success without an order id goes no further.
     */
    private val paymentDataObserver : Observer<ApiResult<PaymentData, ResultException>> = Observer {
        if (it == null) return@Observer
        if (it.isError) {
            s0.s(activity)
            Toast.makeText(activity, it.error.message, Toast.LENGTH_SHORT).show()
        } else if (it.isSuccess) {

            val id = it.data.orderId
            if(id != null) {
                orderId = id
                s0.L0(activity)
                val infoViewModel : PaypalPaymentInfoViewModel = ViewModelProviders.of(this).get(PaypalPaymentInfoViewModel::class.java)
                infoViewModel.liveData.observe(this, infoObserver)

                // The task is given the ViewModel's liveData, so its answer reaches infoObserver
                // through the observation registered just above.
                val infoTask = PaypalPaymentInfoViewModel.PaypalPaymentInfoTask(orderId, infoViewModel.liveData)
                infoTask.execute()
            }
        }
    }

    /**
     * Any result that is not an error is treated as success, and its redirectURL is passed to the
     * activity under "KEY_REDIRECT_URL".
     */
    private val infoObserver : Observer<ApiInfoResult<PaypalPaymentInfoModel>> = Observer {
        s0.s(activity)

        if (it.isError) {
            Toast.makeText(context, it.error.message, Toast.LENGTH_SHORT).show()
        } else {
            val intent = Intent(activity, PaypalPaymentActivity::class.java)
            intent.putExtra("KEY_REDIRECT_URL", it.data.redirectURL)
            // Request code 113 is the one onActivityResult checks to pick up this activity's
            // outcome.
            startActivityForResult(
                intent,
                113
            )
        }
    }

    /**
     * A status counts as received only when its success field is non-null. A null status or a null
     * success both reach the listener as onError.
     */
    private val statusObserver : Observer<PaymentStatus> = Observer {
        s0.s(activity)

        if(it?.success != null) {
            listener?.onStatusReceived(it)
        } else {
            listener?.onError()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 113) {
            // RESULT_OK without data falls through to the last branch and reports an error, as
            // does any code other than OK or CANCELED.
            if (resultCode == Activity.RESULT_OK && data != null) {

                val paypalMap =
                    data.getSerializableExtra("KEY_PAYPAL_PAYMENT_PARAMS")
                val paymentParams = paypalMap as HashMap<String, String>

                s0.L0(activity)

                val paypalPaymentViewModel = ViewModelProviders.of(this).get(PaypalPaymentViewModel::class.java)
                // The status LiveData is created when absent or when it holds an earlier
                // attempt's status, so a fragment re-created since then is not handed that status.
                if (paypalPaymentViewModel.statusLiveData?.value != null || paypalPaymentViewModel.statusLiveData == null) {
                    paypalPaymentViewModel.statusLiveData = MutableLiveData<PaymentStatus>()
                }
                // The observer is attached before the task runs. The task is kept on the
                // ViewModel, so it outlives a re-created fragment.
                paypalPaymentViewModel.statusLiveData?.observe(this, statusObserver)
                paypalPaymentViewModel.paymentTask = PaypalPaymentViewModel.PaypalPaymentTask(paymentParams, paypalPaymentViewModel.statusLiveData)
                paypalPaymentViewModel.paymentTask?.execute()

            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener?.onCancel()
            } else {
                listener?.onError()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments are null, neither lateinit field is set.
        arguments?.run {
            typePayPal = getSerializable("KEY_PAYPAL_INFO") as TypePayPal
            // The cast throws if the key is absent, so this argument is required whenever
            // arguments are supplied.
            orderId = getString("KEY_PAYMENT_OPTION") as String
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_paypal, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    /**
     * Returns true if any app that handles a generic web VIEW intent also exposes the Custom Tabs
     * service. If none does, it returns whether Chrome is installed.
     */
    private fun isCustomTabsAvailable() : Boolean {

        val context = requireContext()
        val pm = context.packageManager

        val activityIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))

        val resolveInfo = pm.resolveActivity(activityIntent, 0)
        val defaultBrowserPackageName = resolveInfo?.activityInfo?.packageName

        val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
        val packagesSupportingCustomTabs = ArrayList<String>()
        // Each browser package is probed with the Custom Tabs service action, and only packages
        // that resolve it are collected.
        for (info in resolvedActivityList) {
            val serviceIntent =
                Intent()
            serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
            serviceIntent.setPackage(info.activityInfo.packageName)
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName)
            }
        }

        var tabsSupportAvailablity = true
        if (packagesSupportingCustomTabs.isEmpty()) {
            // No browser offers a Custom Tabs service: supported only if Chrome is installed
            tabsSupportAvailablity = try {
                context.packageManager.getPackageInfo("com.android.chrome", PackageManager.GET_META_DATA)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
        return tabsSupportAvailablity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without Custom Tabs, the parent container is hidden and no observers or listeners are
        // set up.
        val hasCttSupport = isCustomTabsAvailable()

        if (!hasCttSupport) {
            (requireView().parent as ViewGroup).visibility = View.GONE
        } else {
            (requireView().parent as ViewGroup).visibility = View.VISIBLE
        }

        if (hasCttSupport) {
            // An empty options list also hides the parent and stops setup, because name, logo and
            // payment reference all come from options[0].
            if(typePayPal.options.size == 0) {
                (view.parent as ViewGroup).visibility = View.GONE
                return
            }

            val infoModel = typePayPal.options[0]
            // Registered here so that results of the click-triggered update task reach
            // paymentDataObserver.
            viewModel.paymentDataLiveData.observe(this, paymentDataObserver)
            requireView().findViewById<TextView>(R.id.tv_paypal_text).text = infoModel.name
            Picasso.with(requireContext()).load(infoModel.logo).into(requireView().findViewById<AppCompatImageView>(R.id.iv_paypal_logo))

            val offers = typePayPal.offers
            if (offers != null && offers.isNotEmpty()) {
                val offerList =  offers
                    // Earlier rows are removed first, so building the view again does not
                    // duplicate offers.
                    requireView().findViewById<LinearLayout>(R.id.ll_paypal_offers_container).removeAllViews()
                    if(offerList.isNotEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.ll_paypal_offers_container).visibility = View.VISIBLE
                    }
                    for (offer in offerList) {
                        // One row is inflated per offer text, so an offer with three texts adds
                        // three rows. iv_offer becomes visible as soon as any row is added.
                        for (offerText in offer.offerText) {
                            val binding = RowCardOfferBinding.inflate(layoutInflater)
                            binding.tvTag.text = offerText
                            requireView().findViewById<LinearLayout>(R.id.ll_paypal_offers_container).addView(binding.root)
                            requireView().findViewById<ImageView>(R.id.iv_offer).visibility = View.VISIBLE
                        }
                        // tv_tag is a single view, so after the loop it shows the last offer's
                        // state. For example, offers tagged "A" and then untagged leave it hidden.
                        if (!TextUtils.isEmpty(offer.tag)) {
                            requireView().findViewById<TextView>(R.id.tv_tag).text = offer.tag
                            requireView().findViewById<TextView>(R.id.tv_tag).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_tag).visibility = View.GONE
                        }
                    }

            }

            requireView().findViewById<RelativeLayout>(R.id.ll_paypal_container).setOnClickListener {
                val paymentReference = infoModel.paymentReference
                // Taps do nothing when the option has no payment reference.
                if(paymentReference != null) {
                    s0.L0(activity)

                    // Sends the current orderId, which is the argument value until a payment-data
                    // result replaces it.
                    viewModel.updateTask = UpdatedPaymentDataTask(orderId, paymentReference, null,
                        PaymentUpdateCallback(viewModel), null)
                    viewModel.updateTask?.execute()
                }
            }

        }

    }

    /**
     * Host callbacks for how the flow ends after PaypalPaymentActivity returns or its status
     * arrives.
     */
    interface PaymentListener {
        fun onCancel()

        fun onStatusReceived(paymentStatus: PaymentStatus)

        fun onError()
    }

}
