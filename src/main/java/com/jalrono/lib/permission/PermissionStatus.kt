package com.jalrono.lib.permission

enum class PermissionStatus(private val value: String) {
    DENIED("denied"),
    GRANTED("granted"),
    PERMANENTLY_DENIED("permanently_denied");

    fun getValue() = value
}
