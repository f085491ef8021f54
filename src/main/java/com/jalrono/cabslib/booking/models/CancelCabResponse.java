/*
 * Mutable, serializable result of a cab cancellation, also typed as a Response and an AuthResult
 * so it can pass through code written against those interfaces. Callers fill it through setters,
 * and error, providerId and status can be read back.
 */
package com.jalrono.cabslib.booking.models;

import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.Response;

import java.io.Serializable;

public class CancelCabResponse implements Response, AuthResult, Serializable {

    /**
     * Fixed so that serialized instances stay readable after the class is recompiled, as long as
     * the field set stays compatible.
     */
    private static final long serialVersionUID = -6401268737911317402L;
    private boolean error;
    private int providerId;
    private String message;
    private double refundAmount;
    private String status;

    public boolean isError() {
        return error;
    }

    public void setError( boolean error) {
        this.error = error;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId( int providerId) {
        this.providerId = providerId;
    }
    public void setMessage( String message) {
        this.message = message;
    }
    public String getStatus() {
        return status;
    }

    public void setStatus( String status) {
        this.status = status;
    }

    public void setRefundAmount( double refundAmount) {
        this.refundAmount = refundAmount;
    }
}
