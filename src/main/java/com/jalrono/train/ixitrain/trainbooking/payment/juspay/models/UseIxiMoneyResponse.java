/*
 * Plain data holder for a success flag, an amount payable at PG and a return URL; each getter and
 * setter reads or writes the matching public field, so the fields and accessors always agree.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.juspay.models;

import androidx.annotation.Keep;

@Keep
public class UseIxiMoneyResponse {

    /**
     * Defaults to false, so an instance whose flag is never set reads as unsuccessful.
     */
    public boolean success;
    public float amountPayableAtPG;
    public String returnUrl;

    public float getAmountPayableAtPG() {
        return amountPayableAtPG;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setAmountPayableAtPG(float amountPayableAtPG) {
        this.amountPayableAtPG = amountPayableAtPG;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
