// Stand-in for the link and referral SDK: a link's properties (its feature and control
// parameters; the channel does not change the link), from which BranchUniversalObject makes it.
package io.branch.referral.util;

import java.util.HashMap;
import java.util.Map;

public class LinkProperties {

    private final Map<String, String> controlParams = new HashMap<>();
    private String feature = "";

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public LinkProperties setChannel(String channel) {
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    public Map<String, String> getControlParams() {
        return controlParams;
    }

    public String getFeature() {
        return feature;
    }
}
