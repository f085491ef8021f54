/*
 * Names the offline features that remote config can switch individually.
 */
package com.jalrono.train.ixitrain.offline.core

internal enum class OfflineRemoteConfigFeature {
    HOMEPAGE,
    STATIONSEARCH,
    TRAINSEARCH
}
