/*
 * Attaches a readable login-origin label to each of the two source constants.
 */
package com.jalrono.lib.auth.common

enum class Source (val type: String) {
    RS_CHECK("Login from RS Check"),
    ADD_PNR("Login from PNR Add")
}
