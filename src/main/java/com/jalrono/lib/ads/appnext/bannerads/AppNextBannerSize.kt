/*
 * Enumerates three banner sizes: small, medium and large.
 */
package com.jalrono.lib.ads.appnext.bannerads

enum class AppNextBannerSize {
    SMALL,
    MEDIUM,
    LARGE
}
