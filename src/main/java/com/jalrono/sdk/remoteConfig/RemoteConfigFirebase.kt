package com.jalrono.sdk.remoteConfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import timber.log.Timber
import kotlin.reflect.KClass

class RemoteConfigFirebase(
  private val remoteConfig: FirebaseRemoteConfig,
) : RemoteConfig {
  /**
   * Built only on the first read of a type that is not String, Long, Double or Boolean.
   */
  private val moshi by lazy {
    Moshi.Builder()
      .add(KotlinJsonAdapterFactory())
      .build()
  }

  // Empty and zero values, and booleans that are not set, fall back to defaultValue.
  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> get(
    key: String,
    defaultValue: T,
    clazz: KClass<T>,
  ): T =
    when (defaultValue) {
      is String -> {
        remoteConfig.getString(key).ifEmpty { null }?.let { it as T }
      }
      is Long -> {
        remoteConfig.getLong(key).takeIf { it != 0L }?.let { it as T }
      }
      is Double -> {
        remoteConfig.getDouble(key).takeIf { it != 0.0 }?.let { it as T }
      }
      is Boolean -> {
        // A boolean that is not set anywhere falls back to defaultValue; a set false is kept.
        remoteConfig.getBoolean(key)
          .takeIf { remoteConfig.getValue(key).source != FirebaseRemoteConfig.VALUE_SOURCE_STATIC }
          ?.let { it as T }
      }
      else -> {
        val json = remoteConfig.getString(key)
        try {
          // A JSON null, an empty string or a parse failure all yield defaultValue.
          moshi.adapter(clazz.java).fromJson(json)
        } catch (e: Exception) {
          Timber.d(e, "Error deserializing json=$json")
          null
        }
      }
    }.let { it ?: defaultValue }
}
