package com.jalrono.payment.common

import java.util.Calendar

/** Checks a card's expiry month and two-digit year: a real month, not passed yet. */
object DateValidator {

    @JvmStatic
    fun isValid(month: String, year: String): Boolean {
        val m = month.toIntOrNull() ?: return false
        val y = year.toIntOrNull() ?: return false
        if (m !in 1..12 || year.length != 2) return false
        val now = Calendar.getInstance()
        val thisYear = now.get(Calendar.YEAR) % 100
        return y > thisYear || (y == thisYear && m >= now.get(Calendar.MONTH) + 1)
    }
}
