package com.jalrono.lib.components.helper;

import android.content.Context;

import com.jalrono.lib.utils.NetworkUtils;

/**
 * URLs of the components' own server calls.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /** Where the ids of the outside services (engagement, push) that reach this user are sent. */
    public static String getServiceIdentifiersUrl(Context context) {
        return NetworkUtils.getBaseUrl() + "/api/v2/users/sync/notification/tokens";
    }
}
