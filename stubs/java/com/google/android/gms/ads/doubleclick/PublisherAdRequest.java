// Stand-in for the ad network's SDK (no registry serves it): a request to the publisher ad server,
// with its targeting.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PublisherAdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = AdRequest.ERROR_CODE_INTERNAL_ERROR;
    public static final int ERROR_CODE_INVALID_REQUEST = AdRequest.ERROR_CODE_INVALID_REQUEST;
    public static final int ERROR_CODE_NETWORK_ERROR = AdRequest.ERROR_CODE_NETWORK_ERROR;
    public static final int ERROR_CODE_NO_FILL = AdRequest.ERROR_CODE_NO_FILL;

    final List<String> testDevices;
    final Map<String, String> customTargeting;

    PublisherAdRequest(List<String> testDevices, Map<String, String> customTargeting) {
        this.testDevices = testDevices;
        this.customTargeting = customTargeting;
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();
        private final Map<String, String> customTargeting = new LinkedHashMap<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(testDevices, customTargeting);
        }
    }
}
