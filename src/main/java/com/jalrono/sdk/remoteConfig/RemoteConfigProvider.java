/*
 * Declares a single accessor that supplies a RemoteConfig instance.
 */
package com.jalrono.sdk.remoteConfig;

public interface RemoteConfigProvider {

  RemoteConfig getRemoteConfig();
}
