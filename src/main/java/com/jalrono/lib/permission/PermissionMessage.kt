package com.jalrono.lib.permission

/** The message of a permission dialog: a text, or the id of a string resource. */
sealed class PermissionMessage {
    class StringMessage(val message: String) : PermissionMessage()

    class StringResource(val resource: Int) : PermissionMessage()
}
