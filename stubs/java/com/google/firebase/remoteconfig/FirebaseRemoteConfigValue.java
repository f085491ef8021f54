// Stand-in for the cloud remote-config SDK's value (no registry serves it): only where a value came from.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {

    int getSource();
}
