/*
 * Holds the outcome of a payment as four optional slots (a failure, a pending state, a result
 * exception and a success) and reduces them to a single CurrentStatus. getCurrentStatus and
 * toString each read the slots in a fixed order, but the two orders differ. So the status a caller
 * branches on and the text it shows can come from different slots.
 */
package com.jalrono.payment.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.jalrono.lib.components.framework.ResultException;

import java.io.Serializable;

@Keep
public class PaymentStatus implements Serializable {

    private static final long serialVersionUID = 1651954459263173472L;

    private PaymentFailure failure;
    @SerializedName("pending")
    private PaymentPending pending;
    private ResultException resultException;
    private PaymentSuccess success;

    /**
     * Checks success, then failure, then pending, so the first non-null slot wins; resultException
     * is never consulted, so an instance holding only an exception, or nothing at all, reports
     * ERROR.
     */
    public CurrentStatus getCurrentStatus() {
        if (success != null) {
            return CurrentStatus.SUCCESS;
        }
        if (failure != null) {
            return CurrentStatus.FAILURE;
        }
        if (pending != null) {
            return CurrentStatus.PENDING;
        }
        return CurrentStatus.ERROR;
    }

    /**
     * Prefers resultException over every other slot: with both success and resultException set,
     * getCurrentStatus gives SUCCESS while this returns the exception's message. With no slot set
     * it falls back to Object's default text.
     */
    @Override public String toString() {
        String msg = "";
        if (resultException != null) {
            msg += resultException.getMessage();
            return msg;
        }
        if (failure != null) {
            msg += failure.getMessage();
            return msg;
        }
        if (pending != null) {
            return "Pending";
        }
        if (success != null) {
            return "Success";
        }

        return super.toString();
    }

    // region Getter/Setter
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public PaymentFailure getFailure() {
        return failure;
    }

    public PaymentPending getPending() {
        return pending;
    }

    public ResultException getResultException() {
        return resultException;
    }

    public PaymentSuccess getSuccess() {
        return success;
    }

    public void setFailure(final PaymentFailure failure) {
        this.failure = failure;
    }

    public void setPending(final PaymentPending pending) {
        this.pending = pending;
    }

    public void setResultException(final ResultException resultException) {
        this.resultException = resultException;
    }

    public void setSuccess(final PaymentSuccess success) {
        this.success = success;
    }
    // endregion

    public enum CurrentStatus {
        SUCCESS, PENDING, FAILURE, ERROR;
    }
}
