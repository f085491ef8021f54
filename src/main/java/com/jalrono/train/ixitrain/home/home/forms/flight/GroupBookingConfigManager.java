/*
 * Loads the group booking config once, when the class is initialised, by reading a JSON object
 * from remote config and parsing it with Gson.
 */
package com.jalrono.train.ixitrain.home.home.forms.flight;

import androidx.compose.runtime.internal.StabilityInferred;

import com.google.gson.Gson;
import config.RemoteConfig;

@StabilityInferred(parameters = 1)
public final class GroupBookingConfigManager {

    public static final GroupBookingConfig groupBookingConfig;

    static {
        GroupBookingConfig config = new Gson().fromJson(String.valueOf(RemoteConfig.getInstance()
                .getJSONObject("groupBookingConfig", null)), GroupBookingConfig.class);
        // If the lookup returns null, String.valueOf gives "null", which Gson parses to null, so a
        // default instance is used.
        groupBookingConfig = config == null ? new GroupBookingConfig() : config;
    }
}
