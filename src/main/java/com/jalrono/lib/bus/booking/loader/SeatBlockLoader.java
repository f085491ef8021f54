package com.jalrono.lib.bus.booking.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.crashlytics.android.Crashlytics;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.common.entity.BusSeatDetail;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.bus.detail.entity.SeatBlock;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This loader does seat blocking
 */
public class SeatBlockLoader extends AsyncTaskLoader<AuthResult> {
    /**
     * Tag string used to identify this loader.
     */
    public static final String TAG = SeatBlockLoader.class.getSimpleName();
    private BusBookingDetail bookingDetail;
    private Map<BusSeatDetail, BusBookingDetail.UserBookingDetail> seatUserDetails;

    public SeatBlockLoader(Context context, BusBookingDetail bookingDetail) {
        super(context);
        this.bookingDetail = bookingDetail;
        this.seatUserDetails = bookingDetail.getSeatMap();
    }

    @Override
    public AuthResult loadInBackground() {
        return loadSeatBlock();
    }

    public AuthResult loadSeatBlock() {
        String url = BusUrls.seatBlockUrl();
        // If there is no seat block URL, no request is sent and the result is null.
        if (url != null) {
            try {
                JSONObject json = bookingDetail.toBookingJson();
                Request.Builder builder = CacheManager.getInstance().requestBuilder(url);
                RequestBody body = RequestBody.create(CacheManager.MediaTypes.JSON, json.toString());
                builder.post(body);
                Request request = builder.build();
                Response response = CacheManager.getInstance().execute(request);
                // Both JSON and I/O failures fall through to null, the same as an empty body.
                String result = response.body().string();
                if (StringUtils.isNotEmpty(result)) {
                    return parseSeatBlock(new JSONObject(result));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns a SeatBlock on success, an AuthError only for server error code 20004, and null for
     * anything else.
     */
    private AuthResult parseSeatBlock(JSONObject json) throws JSONException {
        if (json != null) {
            if (JsonUtils.has(json, "errors")) {
                JSONObject error = json.getJSONObject("errors");
                // Each server error is logged before its code is checked, so errors that end up as
                // null are still recorded.
                Crashlytics.log(error.toString());
                // Only this one code reaches the caller as an AuthError. Any other error code
                // gives null, exactly like a network failure.
                if (error.getInt("code") == 20004) {
                    return new AuthError(error.getInt("code"), error.getString("message"));
                }
            } else if (JsonUtils.has(json, "data")) {
                SeatBlock seatBlock = new SeatBlock();
                // From here on, json refers to the "data" object. The three keys are read from
                // that object, not from the top-level response.
                json = JsonUtils.getJSONObject(json, "data");
                seatBlock.setBlockKey(JsonUtils.getString(json, "blockKey"));
                seatBlock.setIxiTransactionId(JsonUtils.getString(json, "ixiTransactionId"));
                seatBlock.setPaymentRecordId(JsonUtils.getString(json, "paymentRecordId"));
                return seatBlock;
            }
        }
        return null;
    }
}
