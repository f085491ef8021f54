package com.jalrono.payment.emi.ui

/** What a bank's plans in the EMI bank listing report to the listing; the plans report nothing yet. */
class BankItemCallback(private val fragment: EmiBankListingFragment)
