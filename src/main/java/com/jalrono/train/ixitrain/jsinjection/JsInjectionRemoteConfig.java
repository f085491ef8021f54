package com.jalrono.train.ixitrain.jsinjection;

import config.RemoteConfig;

/** The remote config of the railway booking page. */
public final class JsInjectionRemoteConfig {

    private JsInjectionRemoteConfig() {
    }

    public static IrctcBookingPageRemoteConfig getIRCTCBookingPageConfig() {
        return new IrctcBookingPageRemoteConfig(RemoteConfig.getInstance().getJSONObject("irctcBookingPageConfig"));
    }

    public static JsInjectionConfig getJSInjectionConfig() {
        return new JsInjectionConfig(RemoteConfig.getInstance().getJSONObject("jsInjectionConfig"));
    }
}
