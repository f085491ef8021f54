/*
 * Names the places a user data report can be opened from; each constant carries a readable label
 * in value, such as "Profile" for PROFILE.
 */
package com.jalrono.train.ixitrain.userdatareport.mapping

enum class EntryPoint(val value: String) {
    OVERFLOW_MENU(value = "Overflow Menu"),
    RS_FEEDBACK_BUTTON(value = "RS Feedback Button"),
    PF_EDIT_BUTTON(value = "PF Edit button"),
    RS_BUTTON(value = "RS Button"),
    PROFILE(value = "Profile")
}
