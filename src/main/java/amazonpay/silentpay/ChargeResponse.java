/*
 * Turns the query string of an Intent's data URI into a charge result whose order, transaction and
 * signature fields are all strings. fromIntent parses the encoded query with UriUtils.parseQuery,
 * decodes each name and value with Uri.decode, and then picks fields out by name. The rest of the
 * class is getters and toString.
 */
package amazonpay.silentpay;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class ChargeResponse {
    /**
     * Filled from the amazonOrderId query parameter, since fromIntent reads no parameter named
     * transactionId.
     */
    private String transactionId;
    private String orderTotalCurrencyCode;
    private String customInformation;
    private String orderTotalAmount;
    private String description;
    private String reasonCode;
    private String transactionDate;
    private String sellerOrderId;
    private String status;
    private String signature;

    private ChargeResponse(String signature, String orderTotalCurrencyCode, String customInformation, String orderTotalAmount, String transactionId,
                          String requestId, String description, String reasonCode, String transactionDate, String sellerOrderId, String status) {
        this.signature = signature;
        this.transactionId = transactionId;
        this.orderTotalCurrencyCode = orderTotalCurrencyCode;
        this.customInformation = customInformation;
        this.orderTotalAmount = orderTotalAmount;
        this.description = description;
        this.reasonCode = reasonCode;
        this.transactionDate = transactionDate;
        this.sellerOrderId = sellerOrderId;
        this.status = status;
    }

    /**
     * Being static synchronized, calls lock on the ChargeResponse class and run one at a time. It
     * returns null when there is no intent or no data URI.
     */
    public static synchronized ChargeResponse fromIntent(Intent intent) {
        ChargeResponse chargeResponse = null;
        if (intent != null && intent.getData() != null) {
            // getEncodedQuery() gives the query string as sent, or null if the URI has no query; it is
            // split first and then each name and value is decoded, so an escaped "&" or "=" stays in its value.
            Map<String, String> query = UriUtils.parseQuery(intent.getData().getEncodedQuery());
            // The decoded map is created only when parseQuery returned a map, so a null parse
            // result leaves map null and no response is built.
            Map<String, String> map = query == null ? null : new HashMap<String, String>();
            if (query != null)
                for (Map.Entry<String, String> entry : query.entrySet())
                    map.put(Uri.decode(entry.getKey()), Uri.decode(entry.getValue()));
            // Any parameter missing from the query leaves its field null. For example,
            // status=Success&amazonOrderId=A1 gives status "Success", transactionId "A1" and every
            // other field null.
            if (map != null)
                chargeResponse = new ChargeResponse(map.get("signature"), map.get("orderTotalCurrencyCode"),
                        map.containsKey("customInformation") ? map.get("customInformation") : null,
                        map.get("orderTotalAmount"), map.get("amazonOrderId"), map.get("requestId"),
                        map.get("description"), map.get("reasonCode"), map.get("transactionDate"),
                        map.get("sellerOrderId"), map.get("status"));
        }
        return chargeResponse;
    }

    public String getCustomInformation() {
        return customInformation;
    }

    public String getDescription() {
        return description;
    }

    public String getOrderTotalAmount() {
        return orderTotalAmount;
    }

    public String getOrderTotalCurrencyCode() {
        return orderTotalCurrencyCode;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getSellerOrderId() {
        return sellerOrderId;
    }

    public String getSignature() {
        return signature;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public String toString() {
        return "ChargeResponse{" +
                "transactionId='" + transactionId + '\'' +
                ", orderTotalCurrencyCode='" + orderTotalCurrencyCode + '\'' +
                ", customInformation='" + customInformation + '\'' +
                ", orderTotalAmount='" + orderTotalAmount + '\'' +
                ", description='" + description + '\'' +
                ", reasonCode='" + reasonCode + '\'' +
                ", transactionDate='" + transactionDate + '\'' +
                ", sellerOrderId='" + sellerOrderId + '\'' +
                ", status='" + status + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
