/*
 * Holds one private constant, a key string named for a UUID.
 */
package com.jalrono.sdk;

public final class UUIDFactoryKt {
  private static final String uuidKey = "uuid";
}
