package com.jalrono.payment.models

/** Payment modes a section can hand over to its host. */
object Payment {
    enum class Mode { CREDIT_CARD }
}
