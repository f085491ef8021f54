/*
 * Describes one bank or card option within a payment mode, with an image URL, a popular flag and a
 * priority. Equality and hashing use only bank name, code and id. Two entries for the same bank
 * with a different image, card type, priority or popular flag therefore count as equal.
 */
package com.jalrono.lib.bus.payment.entity;

import java.io.Serializable;

public class PaymentProvider implements Serializable {

    private static final long serialVersionUID = 6606198488687623564L;

    private String cardType;
    private String bankName;
    private String bankCode;
    private String bankId;
    private String providerImageUrl;
    private boolean isPopular;
    private int priority;

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getBankName() {
        return bankName;
    }

    @Override
    public boolean equals(Object o) {
        // Same reference is equal at once.
        if (this == o)
            return true;
        // getClass rather than instanceof, so an instance of a subclass never equals a
        // PaymentProvider.
        if (o == null || getClass() != o.getClass())
            return false;

        PaymentProvider that = (PaymentProvider) o;

        // Each field is compared null-safely: two nulls match, and a null against a value does
        // not.
        if (bankName != null ? !bankName.equals(that.bankName) : that.bankName != null)
            return false;
        if (bankCode != null ? !bankCode.equals(that.bankCode) : that.bankCode != null)
            return false;
        return bankId != null ? bankId.equals(that.bankId) : that.bankId == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike and can be
        // deduplicated in a HashSet. A null field adds 0, so an entry with all three null hashes
        // to 0.
        int result = bankName != null ? bankName.hashCode() : 0;
        result = 31 * result + (bankCode != null ? bankCode.hashCode() : 0);
        result = 31 * result + (bankId != null ? bankId.hashCode() : 0);
        return result;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getProviderImageUrl() {
        return providerImageUrl;
    }

    public void setProviderImageUrl(String providerImageUrl) {
        this.providerImageUrl = providerImageUrl;
    }

    /**
     * Paired with setPopular rather than setIsPopular.
     */
    public boolean isPopular() {
        return isPopular;
    }

    public void setPopular(boolean popular) {
        isPopular = popular;
    }

}
