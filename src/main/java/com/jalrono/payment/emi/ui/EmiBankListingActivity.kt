/*
 * Hosts the EMI bank list screen. createIntent packs the banks as a serializable extra, and
 * onCreate reads them back and attaches the listing fragment built from them.
 */
package com.jalrono.payment.emi.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.components.activity.BaseAppCompatActivity
import com.jalrono.payment.emi.data.EmiBank
import databinding.ActivityEmiBankListingBinding
import helpers.FragmentUtils
import java.util.ArrayList

internal class EmiBankListingActivity : BaseAppCompatActivity() {

    companion object {

        const val KEY_BANKS = "KEY_BANKS"

        /**
         * The list goes in as a Serializable extra, so EmiBank must be Serializable for putting
         * and reading the extra to work.
         */
        fun createIntent(context: Context, banks: ArrayList<EmiBank>) =
            Intent(context, EmiBankListingActivity::class.java).putExtra(KEY_BANKS, banks)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val actionBar = actionBar
        title = getString(R.string.emi_plans)

        val binding =
            DataBindingUtil.setContentView<ActivityEmiBankListingBinding>(this, R.layout.activity_emi_bank_listing)
        // If the extra is missing, getSerializableExtra returns null and this cast throws, so the
        // activity has to be started with createIntent.
        val banks = this.intent.getSerializableExtra(KEY_BANKS) as ArrayList<EmiBank>
        val fragment: EmiBankListingFragment = FragmentUtils.findOrAddFragment(
            supportFragmentManager,
            EmiBankListingFragment.TAG,
            binding.container.id
        ) {
            EmiBankListingFragment.newInstance(banks)
        }
    }
}
