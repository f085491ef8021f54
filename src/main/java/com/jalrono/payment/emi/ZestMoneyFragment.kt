/*
 * Runs the ZestMoney payment screen. It reads a ZestMoney option and an order id from its
 * arguments, shows the option's logo, name and offers, and starts a payment task when Pay is
 * tapped. When an activity returns with request code 1213 and RESULT_OK, it starts a status task
 * with the returned payment id. Both tasks report through the same statusObserver, so all results
 * are handled in one place.
 */
package com.jalrono.payment.emi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.ads.pubsub.nativebanner.ui.ZestMoneyDialogListener
import com.jalrono.lib.common.login.ui.ZestMoneyStatusObserver
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.payment.models.Offers
import com.squareup.picasso.Picasso
import databinding.FragmentZestMoneyBinding
import databinding.RowCardOfferBinding
import loader.LoadingHelper
import viewmodel.ZestMoneyPaymentStatusViewModel

class ZestMoneyFragment : BaseFragment() {

    private lateinit var zestMoney: ZestMoney
    private lateinit var orderId: String
    private lateinit var binding: FragmentZestMoneyBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both values must be in the arguments. A missing entry makes the cast throw, and a
        // missing bundle leaves the lateinit fields unset, so onViewCreated then fails.
        arguments?.let {
            zestMoney = it.getSerializable(KEY_ZEST_MONEY_INFO) as ZestMoney
            orderId = it.getString(KEY_ORDER_ID) as String
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View =
        DataBindingUtil.inflate<FragmentZestMoneyBinding>(inflater, R.layout.fragment_zest_money,
                container, false)
        .apply {
            binding = this
        }
        .root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        zestMoney.zestMoneyInfo.let { zestMoneyInfo ->
            Picasso.with(requireContext()).load(zestMoneyInfo.logo).into(binding.ivLogo)
            binding.tvName.text = zestMoneyInfo.name

            binding.btnPay.setOnClickListener {
                // The loader is shown before the task starts, and statusObserver receives the
                // task's result.
                LoadingHelper.show(activity)
                ViewModelProviders.of(this)[ZestMoneyPaymentViewModel::class.java].apply {
                    this.status.observe(this@ZestMoneyFragment, statusObserver)
                    // The task writes into the ViewModel's status LiveData, which was observed on
                    // the line above.
                    ZestMoneyPaymentViewModel.PaymentTask(orderId, zestMoneyInfo.paymentMethod, status).execute()
                }
            }
        }


        var offers: List<Offers> = zestMoney.offers
        // Clearing first ensures the container holds only the rows built below.
        binding.offersContainer.removeAllViews()
        // For an empty offer list the container keeps the visibility it has in the layout.
        if (offers.isNotEmpty()){
            binding.offersContainer.visibility = View.VISIBLE
        }
        for (i in offers) {
            // Each text of each offer gets its own row, so two offers with three texts in total
            // add three rows.
            for (j in i.offerText) {
                RowCardOfferBinding.inflate(layoutInflater).apply {
                    tvOffer.text = j
                    binding.offersContainer.addView(root)
                }
                binding.offersTitle.visibility = View.VISIBLE
            }

            // Each pass overwrites the single tag view, so the last offer decides the tag. For
            // example, offers with tags "X" and "" leave the tag hidden.
            if (!TextUtils.isEmpty(i.tag)) {
                binding.tvOfferTag.text = i.tag
                binding.tvOfferTag.visibility = View.VISIBLE
            } else {
                binding.tvOfferTag.visibility = View.GONE
            }

        }

    }

    private val dialogListener = ZestMoneyDialogListener(this, 2)

    /**
     * Property initializers run when the fragment is constructed, so this is ready before any
     * click or result arrives.
     */
    private val statusObserver = ZestMoneyStatusObserver(this, 2)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            ZESTMONEY_REQUEST_CODE -> {
                // Any result other than RESULT_OK, and a null data intent, are ignored.
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        data?.let {
                            // The cast throws if the result intent lacks the payment id extra.
                            val zestMoneyPaymentId = it.getStringExtra(KEY_ZEST_MONEY_PAYMENT_ID) as String
                            LoadingHelper.show(activity)
                            ViewModelProviders.of(this)[ZestMoneyPaymentStatusViewModel::class.java].apply {
                                this.status.observe(this@ZestMoneyFragment, statusObserver)
                                ZestMoneyPaymentStatusViewModel.StatusTask(zestMoneyPaymentId, status).execute()
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {

        private const val KEY_ZEST_MONEY_INFO = "KEY_ZEST_MONEY_INFO"
        private const val KEY_ORDER_ID = "KEY_ORDER_ID"
        private const val KEY_ZEST_MONEY_PAYMENT_ID = "KEY_ZEST_MONEY_PAYMENT_ID"
        private const val ZESTMONEY_REQUEST_CODE = 1213

    }


}
