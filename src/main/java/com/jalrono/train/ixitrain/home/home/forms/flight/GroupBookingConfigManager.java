package com.jalrono.train.ixitrain.home.home.forms.flight;

import androidx.compose.runtime.internal.StabilityInferred;

import com.google.gson.Gson;
import com.jalrono.lib.components.framework.RemoteConfigHelper;

@StabilityInferred(parameters = 1)
public final class GroupBookingConfigManager {

    public static final GroupBookingConfig groupBookingConfig;

    static {
        GroupBookingConfig config = new Gson().fromJson(String.valueOf(RemoteConfigHelper.getRemoteConfig()
                .getJSONObject("groupBookingConfig", null)), GroupBookingConfig.class);
        groupBookingConfig = config == null ? new GroupBookingConfig(0) : config;
    }
}
