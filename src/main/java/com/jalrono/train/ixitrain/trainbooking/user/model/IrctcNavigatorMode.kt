/*
 * Two modes, register or verify, held as plain constants with no values.
 */
package com.jalrono.train.ixitrain.trainbooking.user.model

enum class IrctcNavigatorMode {
    REGISTER,
    VERIFY
}
