/*
 * Carries the bank id and code chosen for a net-banking payment and writes both into a JSONObject.
 * PaymentRequest nests it under "netBankingInfo" when no card is set.
 */
package com.jalrono.lib.bus.payment.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A data class which contains NetBanking specific information required to make payment through online bank
 */
public class NetBankingInfo implements Serializable {

    private static final long serialVersionUID = 4241972972065772654L;

    private String bankId;
    private String bankCode;

    public String getBankId() {
        return bankId;
    }

    public String getBankCode() {
        return bankCode;
    }

    /**
     * A null id or code leaves its key out, because JSONObject.put with null removes it.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bankId", getBankId());
        jsonObject.put("bankCode", getBankCode());

        return jsonObject;
    }

    public NetBankingInfo() {

    }

    /**
     * Takes the code before the id, the reverse of the JSON key order, so callers must pass them
     * in this order.
     */
    public NetBankingInfo(String bankCode, String bankId) {
        this.bankCode = bankCode;
        this.bankId = bankId;
    }
}
