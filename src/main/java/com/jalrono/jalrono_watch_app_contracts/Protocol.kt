/*
 * Maps each channel to its string value; DEFAULT shares the string "data" with DATA.
 */
package com.jalrono.jalrono_watch_app_contracts

class Protocol {
    enum class Channel(val value: String) {
        DATA("data"),
        MESSAGE("message"),
        DEFAULT("data")
    }
}
