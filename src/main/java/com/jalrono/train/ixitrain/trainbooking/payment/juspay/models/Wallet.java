/*
 * Serializable data holder for one wallet: its name, link state, logo, balance, token, link ID and
 * payment method and reference. Every value sits in a public field, and each getter and setter
 * reads or writes that field directly with no checks, so callers can use either path. The class
 * keeps no shared state and needs no order of calls; unset fields keep Java defaults (null, false,
 * 0.0).
 */
package com.jalrono.train.ixitrain.trainbooking.payment.juspay.models;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Model class for wallet linking and payment
 */

@Keep
public class Wallet implements Serializable {

    /**
     * Fixes the serialized form's version; changing it makes previously serialized Wallet
     * instances fail to deserialize with InvalidClassException.
     */
    public static final long serialVersionUID = 2567129210459532358L;

    public String name;
    /**
     * linked and linkable are separate flags; nothing here makes linked imply linkable, and both
     * start false.
     */
    public boolean linked;
    public boolean linkable;
    public String logo;
    /**
     * Stays 0.0 until set, and the getter returns the float as stored, unrounded.
     */
    public float currentBalance;
    public String token;
    public String walletLinkId;
    public String paymentMethod;
    /**
     * Has a getter but no setter, so callers assign this public field directly; until they do,
     * getPaymentReference returns null.
     */
    public String paymentReference;

    public float getCurrentBalance() {
        return currentBalance;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPaymentReference() {
        return paymentReference;
    }

    public String getToken() {
        return token;
    }

    public String getWalletLinkId() {
        return walletLinkId;
    }

    public boolean isLinkable() {
        return linkable;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setCurrentBalance(float currentBalance) {
        this.currentBalance = currentBalance;
    }

    public void setLinkable(boolean linkable) {
        this.linkable = linkable;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setWalletLinkId(String walletLinkId) {
        this.walletLinkId = walletLinkId;
    }
}
