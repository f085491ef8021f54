/*
 * Holds two private constant strings for default device id and UUID values.
 */
package com.jalrono.sdk;

public final class AppInfoKt {
  private static final String defaultDeviceId = "defaultDeviceId";

  private static final String defaultUuid = "defaultUuid";
}
