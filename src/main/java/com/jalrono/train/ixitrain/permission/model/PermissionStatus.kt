/*
 * Three states of a permission: granted, denied or not yet requested.
 */
package com.jalrono.train.ixitrain.permission.model

enum class PermissionStatus {
    GRANTED,
    DENIED,
    YET_TO_ASK
}
