/*
 * Posts a BusCancelRequest as JSON to the cancel endpoint on the loader's background thread and
 * maps the reply to an AuthResult. An "errors" object becomes an AuthError carrying its code and
 * message, and a "data" object becomes a BusSeatCancelResponse with the refund amount and
 * cancellation charge. The result is null for an empty body, a body with neither key, or any I/O
 * or JSON failure, so callers must handle null.
 */
package com.jalrono.lib.bus.booking.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.bus.booking.entity.BusCancelRequest;
import com.jalrono.lib.bus.booking.entity.BusSeatCancelResponse;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class BusCancelSeatLoader extends AsyncTaskLoader<AuthResult> {

    private BusCancelRequest request;

    public BusCancelSeatLoader(Context context, BusCancelRequest request) {
        super(context);
        this.request = request;
    }

    @Override
    public AuthResult loadInBackground() {
        return cancelSeats();
    }

    /**
     * Runs the network call synchronously on the calling thread; loadInBackground is what moves it
     * off the main thread.
     */
    public AuthResult cancelSeats() {
        String url = BusUrls.cancelUrl();
        try {
            Request.Builder builder = CacheManager.getInstance().requestBuilder(url);
            RequestBody body = RequestBody.create(CacheManager.MediaTypes.JSON, request.toJson().toString());
            builder.post(body);
            // This local shadows the field, so from here on request means the HTTP request; the
            // field is only read in the body line above.
            Request request = builder.build();
            Response response = CacheManager.getInstance().execute(request);
            String result = response.body().string();
            if (StringUtils.isNotEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                // Errors are checked first, so a reply carrying both "errors" and "data" yields an
                // AuthError.
                if (JsonUtils.has(jsonObject, "errors")) {
                    JSONObject error = jsonObject.getJSONObject("errors");
                    return new AuthError(error.getInt("code"), error.getString("message"));
                } else if (JsonUtils.has(jsonObject, "data")) {
                    BusSeatCancelResponse cancelResponse = new BusSeatCancelResponse();
                    JSONObject json = jsonObject.getJSONObject("data");
                    // getDouble throws JSONException when a field is missing, which ends in the
                    // null return below rather than a partial response.
                    cancelResponse.setRefundAmount(json.getDouble("refundAmount"));
                    cancelResponse.setCancellationCharge(json.getDouble("cancellationCharge"));
                    return cancelResponse;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
