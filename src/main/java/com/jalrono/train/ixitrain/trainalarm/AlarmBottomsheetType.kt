/*
 * Two constants tell apart setting an alarm and removing one.
 */
package com.jalrono.train.ixitrain.trainalarm

enum class AlarmBottomsheetType {
    SET_ALARM,
    REMOVE_ALARM
}
