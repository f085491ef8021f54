package com.jalrono.payment.emi

import com.jalrono.payment.card.SavedCard
import java.io.Serializable

/** The saved cards that can pay in instalments, each with its EMI option. */
class TypeCardEmis(val options: List<SavedCard>?) : Serializable
