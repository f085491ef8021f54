/*
 * Loads cancellation-charge data for one refund request on a background thread. fetchResponse
 * turns the request fields into a query string, fetches the body through CacheManager, and hands
 * it to parseResponse, which builds a RefundCalculatorResponse from the "data" object. The result
 * is null after an IOException, an empty body, a missing "data" key, or a JSONException during
 * parsing.
 */
package com.jalrono.train.ixitrain.refund.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.refund.model.RefundCalculatorRequest;
import com.jalrono.train.ixitrain.refund.model.RefundCalculatorResponse;
import com.jalrono.train.ixitrain.refund.model.RefundCharge;
import com.jalrono.train.ixitrain.refund.model.RefundClassEnum;
import com.jalrono.train.ixitrain.refund.model.RefundQuotaEnum;
import com.jalrono.train.ixitrain.refund.model.TicketStatusEnum;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundCalculatorLoader extends AsyncTaskLoader<RefundCalculatorResponse> {
    public static String TAG = RefundCalculatorLoader.class.getSimpleName();

    private RefundCalculatorRequest request;

    /**
     * The request is fixed for the loader's lifetime. It must be non-null with a non-null
     * RefundClassEnum, because fetchResponse dereferences both unconditionally.
     */
    public RefundCalculatorLoader(Context context, RefundCalculatorRequest request) {
        super(context);
        this.request = request;
    }

    @Override
    public RefundCalculatorResponse loadInBackground() {
        // Called by AsyncTaskLoader off the main thread, so the blocking fetch below stays off the
        // UI thread.
        return fetchResponse();
    }

    /**
     * Public and synchronous, so a direct caller gets the same blocking fetch and the same
     * null-on-failure result.
     */
    public RefundCalculatorResponse fetchResponse() {
        RefundCalculatorResponse response = null;
        // Example query: "?journeyDate=<date>&passengers=2&class=<type>&amount=1500".
        // "&pnrStatus=" and "&quota=" follow with the enum names only when those enums are set.
        StringBuilder refundCalcUrl = new StringBuilder(TrainUrls.getCancellationChargeUrl());
        refundCalcUrl.append("?journeyDate=");
        refundCalcUrl.append(request.getJourneyDate());
        refundCalcUrl.append("&passengers=");
        refundCalcUrl.append(request.getPassengers());
        refundCalcUrl.append("&class=");
        refundCalcUrl.append(request.getRefundClassEnum().getType());
        refundCalcUrl.append("&amount=");
        refundCalcUrl.append(request.getAmount());
        
        if(request.getTicketStatusEnum() != null) {
            refundCalcUrl.append("&pnrStatus=");
            refundCalcUrl.append(request.getTicketStatusEnum().name());
        }
        if(request.getRefundQuotaEnum() != null) {
            refundCalcUrl.append("&quota=");
            refundCalcUrl.append(request.getRefundQuotaEnum().name());
        }

        try {
            // A failed fetch is logged and leaves response null, so the loader delivers null
            // instead of throwing.
            String jsonResponse = CacheManager.getInstance().fetch(String.class,
                    refundCalcUrl.toString(), 1);
            response = parseResponse(jsonResponse);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Empty or null input skips parsing and returns null without throwing.
     */
    private RefundCalculatorResponse parseResponse(String jsonResponse) {
        RefundCalculatorResponse refundResponse = null;
        if (StringUtils.isNotEmpty(jsonResponse)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonResponse);
                if (JsonUtils.has(jsonObj, "data")) {
                    JSONObject dataJsonObj = JsonUtils.getJsonObject(jsonObj, "data");
                    // The response exists as soon as "data" is found. A JSONException later in the
                    // loop discards it, and null is returned.
                    refundResponse = new RefundCalculatorResponse();
                    // The class is mapped through fromCode, while status and quota below use
                    // valueOf on the raw string.
                    refundResponse.setRefundClassEnum(RefundClassEnum.fromCode(JsonUtils.getString(dataJsonObj, "class")));
                    
                    List<RefundCharge> refundChargesList = null;
                    JSONArray refundChargesArray = JsonUtils.getJsonArray(dataJsonObj, "charge");
                    // The result list is presized to the array length, and one RefundCharge is
                    // added per element in array order.
                    int size = refundChargesArray.length();
                    refundChargesList = new ArrayList<RefundCharge>(size);
                    JSONObject refundChargeJsonObj = null;
                    for(int i = 0; i < size; i++) {
                        refundChargeJsonObj = refundChargesArray.getJSONObject(i);
                        RefundCharge refundCharge = new RefundCharge();
                        // Each of the four fields is optional, and an absent key leaves that
                        // property of the RefundCharge unset.
                        if(JsonUtils.has(refundChargeJsonObj, "minCharge")) {
                            refundCharge.setMinCharge(JsonUtils.getLong(refundChargeJsonObj, "minCharge"));
                        }
                        if(JsonUtils.has(refundChargeJsonObj, "charges")) {
                            // Keys are parsed to Long in a TreeMap, so they iterate in numeric
                            // order. For example, keys "48", "12" and "4" come out as 4, 12, 48,
                            // not the string order 12, 4, 48.
                            Map<Long, Long> charges = new TreeMap<Long, Long>();
                            JSONObject chargesJsonObj = JsonUtils.getJsonObject(refundChargeJsonObj, "charges");
                            Iterator<String> chargesIterator = chargesJsonObj.keys();
                            while(chargesIterator.hasNext()) {
                                String key = chargesIterator.next();
                                long value = chargesJsonObj.getLong(key);
                                charges.put(Long.parseLong(key), value);
                            }
                            refundCharge.setChargesMap(charges);
                        }
                        if(JsonUtils.has(refundChargeJsonObj, "status")) {
                            // valueOf needs the exact enum constant name, the same form the
                            // request sends through name() in the query string.
                            refundCharge.setTicketStatusEnum(TicketStatusEnum.valueOf(JsonUtils.getString(refundChargeJsonObj, "status")));
                        }
                        if(JsonUtils.has(refundChargeJsonObj, "quota")) {
                            refundCharge.setRefundQuotaEnum(RefundQuotaEnum.valueOf(JsonUtils.getString(refundChargeJsonObj, "quota")));
                        }
                        refundChargesList.add(refundCharge);
                    }
                    refundResponse.setRefundCharges(refundChargesList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Clears any partly built response so callers see either a complete result or
                // null.
                refundResponse = null;
            }
        }
        return refundResponse;
    }
}
