/*
 * Lets callers omit the class argument by taking it from reified T.
 */
package com.jalrono.sdk.remoteConfig

inline fun <reified T : Any> RemoteConfig.get(
  key: String,
  defaultValue: T,
) = get(key, defaultValue, T::class)
