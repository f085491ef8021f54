/*
 * Lists the five colour variants a toast can take: black, white, red, green and yellow.
 */
package com.jalrono.design.sdk.components.toast

enum class IxiToastType {
    BLACK,
    WHITE,
    RED,
    GREEN,
    YELLOW
}
