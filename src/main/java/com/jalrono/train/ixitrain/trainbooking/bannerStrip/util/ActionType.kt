/*
 * Enumerates eight kinds of action as plain constants with no attached values or behaviour.
 */
package com.jalrono.train.ixitrain.trainbooking.bannerStrip.util

enum class ActionType {
    NATIVE,
    WEB,
    DEEPLINK,
    THIRD_PARTY_WEBVIEW,
    CCT,
    PWA,
    NATIVE_SHAKE,
    MULTI_MODAL
}
