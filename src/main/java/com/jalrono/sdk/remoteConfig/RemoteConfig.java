/*
 * Declares a typed lookup of a config value by key, with a default and a Kotlin class.
 */
package com.jalrono.sdk.remoteConfig;

import kotlin.reflect.KClass;

public interface RemoteConfig {

  <T> T get(String key, T defaultValue, KClass<T> kClass);
}
