/*
 * Submits a payment on a loader background thread by PUTting the PaymentRequest's JSON to the
 * payment URL for the given transaction id through the shared CacheManager. It hands back the raw
 * response body without parsing it. A JSONException or IOException is printed and yields null, so
 * callers cannot tell those two failures apart.
 */
package com.jalrono.lib.bus.payment.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.payment.entity.PaymentRequest;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentSubmitLoader extends AsyncTaskLoader<String> {

    private PaymentRequest paymentRequest;

    /**
     * Used only to build the payment URL in submitPayment.
     */
    private String transactionId;

    public PaymentSubmitLoader(Context context, String txId, PaymentRequest paymentRequest) {
        super(context);
        this.transactionId = txId;
        this.paymentRequest = paymentRequest;
    }

    @Override
    public String loadInBackground() {
        return submitPayment();
    }

    public String submitPayment() {
        try {
            String url = BusUrls.paymentUrl(transactionId);
            JSONObject payload = paymentRequest.toJson();
            return CacheManager.getInstance().request(String.class, url, CacheManager.HttpMethod.PUT, payload.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
