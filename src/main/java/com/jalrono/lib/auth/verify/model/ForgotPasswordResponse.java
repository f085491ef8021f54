/*
 * Result of the forgot-password call, carrying the optional "attr" and "channel" values that
 * ForgotPasswordLoader reads from the reply's "data" object.
 */
package com.jalrono.lib.auth.verify.model;

import com.jalrono.lib.auth.common.AuthResult;

import java.io.Serializable;

/**
 * This class represents the forgot password response.
 */
public class ForgotPasswordResponse implements AuthResult, Serializable {

    private String attribute;

    private String channel;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }
}
