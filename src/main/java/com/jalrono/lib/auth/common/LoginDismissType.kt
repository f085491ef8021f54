/*
 * Pairs each dismiss choice with a lowercase string: CROSS gives "cross" and SKIP gives "skip".
 */
package com.jalrono.lib.auth.common

enum class LoginDismissType(val type: String) {
    CROSS("cross"),

    SKIP("skip")
}
