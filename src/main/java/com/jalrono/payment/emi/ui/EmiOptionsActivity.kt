/*
 * Hosts the EMI options screen. createIntent packs the saved card, the EMI options, the amount and
 * the payment id into extras, and onCreate reads them back to build an EmiOptionsFragment in the
 * layout's container. The activity then listens on the fragment's callback. When banks load it
 * opens the bank listing, and when EMI data loads it returns that data to its caller as RESULT_OK
 * and finishes.
 */
package com.jalrono.payment.emi.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.databinding.DataBindingUtil

import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.components.activity.BaseAppCompatActivity
import com.jalrono.payment.card.SavedCard
import com.jalrono.payment.emi.TypeEmi
import com.jalrono.payment.emi.data.EmiBank
import com.jalrono.payment.models.EmiData

import databinding.ActivityEmiOptionsBinding

import helpers.FragmentUtils

class EmiOptionsActivity : BaseAppCompatActivity() {
    companion object {
        private const val KEY_EMI_CARD = "KEY_EMI_CARD"
        private const val KEY_EMI_OPTIONS = "KEY_EMI_OPTIONS"
        private const val KEY_AMOUNT = "KEY_AMOUNT"
        private const val KEY_PAYMENT_ID = "KEY_PAYMENT_ID"

        /**
         * The extra keys are private to this class, so callers build the intent here; card may be
         * null.
         */
        fun createIntent(
            context: Context,
            emiOptions: TypeEmi,
            card: SavedCard?,
            amount: Float,
            paymentId: String
        ) = Intent(context, EmiOptionsActivity::class.java).apply {
            putExtra(KEY_EMI_CARD, card)
            putExtra(KEY_EMI_OPTIONS, emiOptions)
            putExtra(KEY_AMOUNT, amount)
            putExtra(KEY_PAYMENT_ID, paymentId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The framework action bar is read but not used
        actionBar
        setTitle(getString(R.string.payment))
        val binding: ActivityEmiOptionsBinding = DataBindingUtil.setContentView(this, R.layout.activity_emi_options)
        // The card is optional, but the options and payment id casts need those extras to be
        // present.
        val emiCard: SavedCard? = intent.getSerializableExtra(KEY_EMI_CARD) as SavedCard?
        val emiOptions: TypeEmi = intent.getSerializableExtra(KEY_EMI_OPTIONS) as TypeEmi
        // Falls back to 0 when no amount extra is set.
        val amount = intent.getFloatExtra(KEY_AMOUNT, 0F)
        val paymentId = intent.getStringExtra(KEY_PAYMENT_ID) as String
        // The lambda only builds a new fragment from the extras; the helper is keyed by TAG and
        // the container id.
        val fragment = FragmentUtils.findOrAddFragment(supportFragmentManager, EmiOptionsFragment.TAG, binding.fragmentContainer.id) {
            EmiOptionsFragment.newInstance(emiOptions, emiCard, amount, paymentId)
        } as EmiOptionsFragment
        // Assigned on every onCreate, so the listener refers to the current activity instance.
        fragment.callback = object : EmiOptionsFragment.EmiOptionsCallback {
            override fun onBanksLoaded(banks: List<EmiBank>) {
                // Copies banks into an ArrayList because the listing intent takes that type.
                val intent = EmiBankListingActivity.createIntent(this@EmiOptionsActivity, ArrayList(banks))
                startActivity(intent)
            }

            override fun onEmiDataLoaded(emiData: EmiData) {
                // The caller reads the result under "KEY_EMI_DATA", and finish closes this screen
                // only after the result is set.
                val result = Intent().apply { putExtra("KEY_EMI_DATA", emiData) }
                setResult(Activity.RESULT_OK, result)
                finish()
            }
        }
    }
}
