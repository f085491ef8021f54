package com.jalrono.logging.lib.storage

enum class Status(private val code: Int) {
    NOT_SYNCED(0), IN_PROGRESS(1), SYNCED(2);

    fun getCode(): Int {
        return code
    }
}
