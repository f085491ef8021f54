/*
 * Carries what is needed to send the user on to a provider: the provider id, the HTTP method name,
 * the base and complete URLs, a price-change flag and the request parameters. It is a Serializable
 * holder with no logic, and each value reads back as set.
 */
package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RedirectionParams implements Serializable {

    private int providerId;

    private String httpMethodType;

    private String baseUrl;

    private String completeUrl;

    private boolean priceChange;

    /**
     * Starts as an empty HashMap, so a fresh instance returns a usable map. The getter hands out
     * this same map, so callers can add entries to it directly. After setRequestParameters(null),
     * the getter returns null.
     */
    private Map<String, String> requestParameters = new HashMap<>();

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getHttpMethodType() {
        return httpMethodType;
    }

    public void setHttpMethodType(String httpMethodType) {
        this.httpMethodType = httpMethodType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getCompleteUrl() {
        return completeUrl;
    }

    public void setCompleteUrl(String completeUrl) {
        this.completeUrl = completeUrl;
    }

    public boolean getPriceChange() {
        return priceChange;
    }

    public void setPriceChange(boolean priceChange) {
        this.priceChange = priceChange;
    }

    public Map<String, String> getRequestParameters() {
        return requestParameters;
    }

    public void setRequestParameters(Map<String, String> requestParameters) {
        this.requestParameters = requestParameters;
    }

}
