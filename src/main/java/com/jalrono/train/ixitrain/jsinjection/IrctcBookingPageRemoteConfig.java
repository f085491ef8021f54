package com.jalrono.train.ixitrain.jsinjection;

import org.json.JSONObject;

/** How the railway booking page runs: scripts from the server, native payment options, captcha fill. */
public class IrctcBookingPageRemoteConfig {

    private final boolean api;
    private final boolean nativeFlowForOptions;
    private final boolean autoFillCaptcha;

    public IrctcBookingPageRemoteConfig(JSONObject config) {
        api = config != null && config.optBoolean("api", false);
        nativeFlowForOptions = config != null && config.optBoolean("nativeFlowForOptions", false);
        autoFillCaptcha = config != null && config.optBoolean("autoFillCaptcha", false);
    }

    public boolean getApi() {
        return api;
    }

    public boolean getNativeFlowForOptions() {
        return nativeFlowForOptions;
    }

    public boolean getAutoFillCaptcha() {
        return autoFillCaptcha;
    }
}
