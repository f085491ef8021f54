/*
 * Seat availability states, ordered from UNKNOWN through NOT_AVL, WL and RAC to AVL.
 */
package com.jalrono.train.ixitrain.trainbooking.listing.helper

enum class SeatStatus {
    UNKNOWN,
    NOT_AVL,
    WL,
    RAC,
    AVL,
}
