/*
 * Shows a pay-later payment screen and runs the payment through the HyperServices SDK. onCreate
 * reads the info model and payment options from the arguments, then prefetches and initiates the
 * SDK. onViewCreated fills in the name, logo, offers and balance text, and wires the pay button to
 * a process call. Both SDK calls send a wrapper from buildRequestPayload, tagged with a numeric
 * requestId as a string. handleJuspayResult receives the result JSON, hides the loader, matches
 * the requestId and reports to the listener.
 */
package com.jalrono.payment.paylater.simpl

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.payment.models.Offers
import com.jalrono.payment.models.PaymentOptions
import com.squareup.picasso.Picasso
import com.jalrono.lib.utils.CurrencyUtils
import callback.InitiateCallback
import databinding.FragmentSimplBinding
import databinding.RowCardOfferBinding
import `in`.juspay.services.HyperServices
import org.json.JSONException
import org.json.JSONObject
import loader.LoaderUtils

class SimplFragment : BaseFragment() {

    /**
     * Set by the host. While it is null, results only show toasts.
     */
    var listener: PaymentResultListener? = null

    private lateinit var simplInfoModel: SimplInfoModel
    private lateinit var paymentOptions: PaymentOptions
    /**
     * Sent as the string "1111" and parsed back in handleJuspayResult. Only this id can reach the
     * success path there.
     */
    private val processRequestId = 1111
    private val initiateRequestId = 1112
    private lateinit var binding: FragmentSimplBinding
    private lateinit var hyperServices: HyperServices

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            simplInfoModel = it.getSerializable("KEY_TYPE_SIMPL_PAY") as SimplInfoModel
            paymentOptions = it.getSerializable("KEY_TYPE_PAYMENT_OPTIONS") as PaymentOptions
        }
        // The arguments must carry both serializable keys. Otherwise the lateinit paymentOptions
        // is still unset here and reading it throws.
        HyperServices.preFetch(requireActivity(), paymentOptions.clientId)
        hyperServices = HyperServices(requireActivity())

        val initiatePayload = JSONObject()
        try {
            initiatePayload.put("action", "initiate")
            initiatePayload.put("merchantId", paymentOptions.merchantId)
            initiatePayload.put("clientId", paymentOptions.clientId)
            initiatePayload.put("customerId", paymentOptions.customerId)
            // PROD and PRE_PROD both map to "prod". Every other environment maps to "sandbox".
            if (NetworkUtils.environment == NetworkUtils.Environment.PROD || NetworkUtils.environment == NetworkUtils.Environment.PRE_PROD) {
                initiatePayload.put("environment", "prod")

            } else {
                initiatePayload.put("environment", "sandbox")

            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The initiate payload is nested under "payload" in the common wrapper, with requestId
        // 1112.
        hyperServices.initiate(requireActivity(), buildRequestPayload(initiatePayload, initiateRequestId), InitiateCallback(this))
    }

    companion object {
        /**
         * Called with an SDK result whose fields are requestId, error and payload. Every call
         * hides the loader that the pay button showed.
         */
        fun handleJuspayResult(fragment: SimplFragment, data: JSONObject) {
            LoaderUtils.hideLoader(fragment.activity)
            val requestIdString: String = data.optString("requestId")
            val requestId: Int = requestIdString.toInt()
            // This is true when the "error" flag is false or absent, so the first branch below
            // handles the non-error result.
            val error = !data.optBoolean("error", false)
            val payload = data.optString("payload")
            // A requestId of "1111" is handled here. Any other value falls to the final else,
            // which shows the failure toast and calls onFailure.
            if (requestId == fragment.processRequestId) {

                if (error) {
                    try {
                        val payloadJson = JSONObject(payload)
                        fragment.listener?.let {
                            //order id received
                            payloadJson.getString("orderId")
                            it.onSuccess()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        fragment.listener?.onFailure()
                    }

                } else {
                    // When the error flag is set and a payload exists, onResult runs before
                    // onFailure, so the listener gets both calls.
                    if (fragment.listener != null && data.has("payload")) {
                        fragment.listener?.onResult()
                    }
                    Toast.makeText(fragment.context, R.string.payment_failed,
                            Toast.LENGTH_LONG).show()
                    fragment.listener?.onFailure()
                }

            } else {
                Toast.makeText(fragment.context, R.string.payment_failed,
                        Toast.LENGTH_LONG).show()
                fragment.listener?.onFailure()
            }

        }

        val TAG: String? = SimplFragment::class.java.canonicalName
    }


    /**
     * Builds the wrapper for both SDK calls: requestId as text, the given inner payload, and order
     * and customer fields from paymentOptions.
     */
    fun buildRequestPayload(payload: JSONObject?, requestId: Int): JSONObject? {
        val innerPayload = JSONObject()
        try {
            innerPayload.put("requestId", java.lang.String.valueOf(requestId))
            innerPayload.put("payload", payload)
            innerPayload.put("merchantId", paymentOptions.merchantId)
            innerPayload.put("amount", paymentOptions.amount.toString() + "")
            innerPayload.put("orderId", paymentOptions.orderId)
            innerPayload.put("service", "in.juspay.ec")
            innerPayload.put("clientId", paymentOptions.clientId)
            innerPayload.put("customer_email", paymentOptions.customerEmail)
            innerPayload.put("customer_phone_number", paymentOptions.customerMob)
            innerPayload.put("customer_id", paymentOptions.customerId)
            innerPayload.put("session_token", paymentOptions.clientAuthToken)
            val endUrls: MutableList<String?> = ArrayList(1)
            // Makes a single entry: returnUrl followed by ".*". A null returnUrl becomes the text
            // "null" through toString.
            endUrls.add(paymentOptions.returnUrl.toString() + ".*")
            innerPayload.put("endUrls", endUrls)
        } catch (e: Exception) {
            // Any exception is only recorded, and the partly filled object is still returned.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return innerPayload
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the container's layout params are not applied here.
        binding = FragmentSimplBinding.inflate(
                inflater, null, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.parent as ViewGroup).visibility = View.VISIBLE

        binding.tvName.text = simplInfoModel.name
        // The logo path is appended to the environment's image base URL. On a load error the
        // bundled simpl drawable is shown.
        Picasso.with(requireContext()).load(NetworkUtils.environment.imageBaseUrl() + simplInfoModel.logo).error(R.drawable.simpl).into(binding.ivLogo)

        if (!simplInfoModel.offers.isNullOrEmpty()) {
            show(simplInfoModel.offers)
        }

        binding.payButton.setOnClickListener {
            Toast.makeText(activity, R.string.please_wait, Toast.LENGTH_SHORT).show()
            LoaderUtils.showLoader(activity)
            // Sends an empty inner payload with requestId 1111. The loader stays up until
            // handleJuspayResult hides it.
            hyperServices.process(requireActivity(), buildRequestPayload(JSONObject(), processRequestId))
        }
        // Balance messages appear only when there is data with a token. Without one, the pay-link
        // text is shown instead.
        if (simplInfoModel.data != null && simplInfoModel.data!!.token != null) {
            binding.tvBalance.text = String.format(getString(R.string.pmt_currency_bal), CurrencyUtils.instance!!.getCurrencySymbol(), simplInfoModel.data!!.balance)
            if (simplInfoModel.data!!.balance == 0.0) {
                binding.tvMessage.text = getString(R.string.pmt_pending_bill_simpl)
                binding.tvMessage.visibility = View.VISIBLE
            } else if (simplInfoModel.data!!.balance < paymentOptions.amount) {
                binding.tvMessage.text = getString(R.string.pmt_insufficient_credit_simpl)
                binding.tvMessage.visibility = View.VISIBLE
            } else {
                binding.tvMessage.visibility = View.GONE
            }
        } else {
            binding.tvBalance.text = getString(R.string.payment_link_pay)
            binding.tvMessage.visibility = View.GONE
        }
    }



    private fun show(offers: List<Offers>) {
        // Clears cards from any earlier call, so repeated calls don't stack duplicates.
        binding.offersContainer.removeAllViews()
        if (offers.isNotEmpty()) {
            binding.offersContainer.visibility = View.VISIBLE
        }
        for (offer in offers) {

            for (text in offer.offerText) {
                // Each string in offerText gets its own card. The header appears only once at
                // least one card is added.
                val offerCardViewBinding: RowCardOfferBinding = RowCardOfferBinding.inflate(layoutInflater, null, false)
                offerCardViewBinding.tvOfferText.text = (text)
                binding.offersContainer.addView(offerCardViewBinding.root)
                binding.offersHeader.visibility = View.VISIBLE
            }

            // tvTag is a single view, so the last offer decides it. If that offer's tag is empty,
            // the tag is hidden even when earlier offers had one.
            if (!TextUtils.isEmpty(offer.tag)) {
                binding.tvTag.text = offer.tag
                binding.tvTag.visibility = (View.VISIBLE)
            } else {
                binding.tvTag.visibility = View.GONE
            }
        }

    }


    /**
     * Callbacks that handleJuspayResult uses to report a payment outcome to the host.
     */
    interface PaymentResultListener {

        fun onSuccess()

        fun onFailure()

        fun onResult()
    }
}
