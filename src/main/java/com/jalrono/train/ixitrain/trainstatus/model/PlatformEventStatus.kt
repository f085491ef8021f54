/*
 * Pairs each of two event states with a fixed, capitalised status string.
 */
package com.jalrono.train.ixitrain.trainstatus.model

enum class PlatformEventStatus(val status: String) {
    INITIATED(status = "Initiated"),
    SUBMITTED(status = "Submitted")
}
