/*
 * Two bottom-sheet variants, email and SMS, with no attached data.
 */
package com.jalrono.train.ixitrain.trainbooking.user.model

enum class IrctcVerifyBottomsheetType{
    EMAIL, SMS
}
