package com.jalrono.lib.permission

import android.os.Build

import androidx.annotation.RequiresApi

enum class Permission(private val androidPermission: String) {
    WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE"),
    READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE"),
    INTERNET("android.permission.INTERNET"),
    READ_SMS("android.permission.READ_SMS"),
    APPROXIMATE_LOCATION("android.permission.ACCESS_COARSE_LOCATION"),
    PRECISE_LOCATION("android.permission.ACCESS_FINE_LOCATION"),

    @RequiresApi(Build.VERSION_CODES.Q)
    BACKGROUND_LOCATION_FOR_ANDROID_29_AND_ABOVE("android.permission.ACCESS_BACKGROUND_LOCATION");

    fun getAndroidPermission() = androidPermission


    fun getPermissionRoot() = androidPermission.substringBeforeLast(".")
}
