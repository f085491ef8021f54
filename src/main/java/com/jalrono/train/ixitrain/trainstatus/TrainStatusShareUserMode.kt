package com.jalrono.train.ixitrain.trainstatus

/**
 * Represents the mode of the user involved in sharing train status.
 * Each enum constant has an associated string value.
 */
enum class TrainStatusShareUserMode(private val value: String) {
    /**
     * Each mode holds a capitalised label naming the user's role.
     */
    SENDER("Sender"), RECEIVER("Receiver")

}
