/*
 * Two analytics source labels for user data reports, read through value.
 */
package com.jalrono.train.ixitrain.userdatareport.model

enum class UserDataReportAnalyticsSource(val value: String) {
    PROFILE_MENU("Profile Menu"),
    FEATURE_MENU("Feature Menu")
}
