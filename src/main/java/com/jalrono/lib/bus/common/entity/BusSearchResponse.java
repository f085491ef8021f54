/*
 * Carries the result of a bus search: the station ids, a map of providers keyed by Integer, a
 * search token, the list of provider ids searched and cashback entries. It also implements
 * AuthResult. The providers map and the searchProviders list are created lazily on first get, so
 * callers can add to them directly without a null check.
 */
package com.jalrono.lib.bus.common.entity;

import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.bus.cashback.CashBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusSearchResponse implements AuthResult, Serializable {

    private static final long serialVersionUID = 8568777517049168847L;

    private long originId;
    private long destinationId;
    private Map<Integer, Provider> providers;
    private String searchToken;
    private List<Integer> searchProviders;
    private List<CashBack> cashbackInfoList;

    /**
     * Creates an empty HashMap on first call; after setProviders(null) the next get replaces the
     * null with a fresh empty map.
     */
    public Map<Integer, Provider> getProviders() {
        if(providers == null) {
            providers = new HashMap<Integer, Provider>();
        }
        return providers;
    }

    public void setProviders(Map<Integer, Provider> providers) {
        this.providers = providers;
    }

    public String getSearchToken() {
        return searchToken;
    }

    public void setSearchToken(String searchToken) {
        this.searchToken = searchToken;
    }

    /**
     * Same lazy rule as getProviders: never returns null, and an empty list means no provider ids
     * were recorded.
     */
    public List<Integer> getSearchProviders() {
        if (searchProviders == null)
            searchProviders = new ArrayList<Integer>();
        return searchProviders;
    }

    public void setSearchProviders(List<Integer> searchProviders) {
        this.searchProviders = searchProviders;
    }

    public long getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(long destinationId) {
        this.destinationId = destinationId;
    }

    public long getOriginId() {
        return originId;
    }

    public void setOriginId(long originId) {
        this.originId = originId;
    }

    /**
     * Unlike the other two collections this one is not created lazily, so it returns null until
     * setCashbackInfoList is called.
     */
    public List<CashBack> getCashbackInfoList() {
        return cashbackInfoList;
    }

    public void setCashbackInfoList(List<CashBack> cashbackInfoList) {
        this.cashbackInfoList = cashbackInfoList;
    }
}
