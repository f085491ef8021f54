/*
 * Submits a holiday enquiry and reports the server's verdict, including whether an OTP is
 * required, whether it was sent, and whether the number is wrong. sendEnquiry first builds the
 * JSON body with buildEnquiryJson, then adds resend or OTP parameters to the leads URL, POSTs the
 * body through CacheManager's request builder, and maps the response's errors and data fields onto
 * a PackageEnquiryResponse. The resend and otpless flags, fixed at construction, decide both the
 * URL parameters and how much of the enquiry goes into the body.
 */
package com.jalrono.lib.packages.detail.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.packages.common.PackageUrls;
import com.jalrono.lib.packages.common.entity.PackageEnquiry;
import com.jalrono.lib.packages.common.entity.PackageEnquiryResponse;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageEnquiryLoader extends AsyncTaskLoader<PackageEnquiryResponse> {

    public static final String TAG = PackageEnquiryLoader.class.getSimpleName();
    private PackageEnquiry enquiry;

    /**
     * resend takes priority over otpless when the URL parameters are chosen; otpless also cuts the
     * body down to contact and tracking fields.
     */
    private boolean resend;
    private boolean otpless;

    public PackageEnquiryLoader(Context context, PackageEnquiry enquiry, boolean resend, boolean otpless) {

        super(context);
        this.enquiry = enquiry;
        this.resend = resend;
        this.otpless = otpless;
    }

    /**
     * Returns null when the body cannot be built, or when the request or parsing throws
     * IOException or JSONException. An empty response body still returns a non-null response whose
     * fields were never set.
     */
    public PackageEnquiryResponse sendEnquiry() {

        final JSONObject jsonParam = buildEnquiryJson(enquiry, otpless);

        if (jsonParam != null) {

            PackageEnquiryResponse packageEnquiryResponse = new PackageEnquiryResponse();

            try {
                StringBuilder builder = new StringBuilder(PackageUrls.getLeadsUrl());

                // With resend set, only resend=true is added. Otherwise the verification code is
                // added unless otpless is set; for example, resend false, otpless false and code
                // 4821 add "&otp=4821".
                if (resend) {
                    builder.append("&resend=true");
                } else {
                    if(!otpless) {
                        builder.append("&otp=" + enquiry.getVerificationCode());
                    }
                }

                final RequestBody requestBody = RequestBody.create(com.jalrono.lib.utils.http.CacheManager.MediaTypes.JSON,
                        jsonParam.toString());

                Request request = com.jalrono.lib.utils.http.CacheManager.getInstance().newRequestBuilder(builder.toString())
                        .post(requestBody)
                        .build();

                // OkHttp's string() reads the whole response body into memory in one call.
                String responseJson = com.jalrono.lib.utils.http.CacheManager.getInstance().execute(request).body().string();

                if (StringUtils.isNotEmpty(responseJson)) {
                    JSONObject response = new JSONObject(responseJson);

                    // The error flag depends only on whether an errors key exists, not on what it
                    // holds.
                    if(response.has("errors")) {
                        packageEnquiryResponse.setError(true);
                    } else {
                        packageEnquiryResponse.setError(false);
                    }

                    JSONObject data = JsonUtils.getJsonObject(response, "data");

                    if (JsonUtils.hasValue(data, "message")) {
                        packageEnquiryResponse.setMessage(data.getString("message"));
                    }

                    if (JsonUtils.hasValue(data, "otpRequired")) {
                        packageEnquiryResponse.setOtpRequired(JsonUtils.getBoolean(data, "otpRequired"));
                    }

                    if (JsonUtils.hasValue(data, "otpSent")) {
                        packageEnquiryResponse.setOtpSent(JsonUtils.getBoolean(data, "otpSent"));
                    }

                    // When incorrectNumber is present, the method returns at once with the fields
                    // read so far.
                    if (JsonUtils.hasValue(data, "incorrectNumber")) {
                        packageEnquiryResponse.setIncorrectNumber(JsonUtils.getBoolean(data, "incorrectNumber"));
                        return packageEnquiryResponse;
                    }
                }

                return packageEnquiryResponse;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns null only when a put throws JSONException. getCountryCode must not return null,
     * because toUpperCase on null throws a NullPointerException that this catch does not handle.
     */
    private JSONObject buildEnquiryJson(PackageEnquiry enquiry, boolean otpless) {
        JSONObject jsonParam = null;

        try {
            jsonParam = new JSONObject();
            jsonParam.put("fn", enquiry.getFullName());
            jsonParam.put("mb", enquiry.getMobileNumber());
            jsonParam.put("email", enquiry.getEmail());
            jsonParam.put("countryCode", enquiry.getCountryCode().toUpperCase());
            jsonParam.put("ixi_src", com.jalrono.lib.utils.http.CacheManager.getInstance().getIxiSource());

            // Full enquiries add the trip details. The four optional keys below are sent only when
            // non-empty, so empty strings never reach the request body.
            if(!otpless) {
                jsonParam.put("pd", enquiry.getPackageDest());
                jsonParam.put("pdId", enquiry.getPackageDestinationId());
                jsonParam.put("du", enquiry.getDuration());
                jsonParam.put("bdgt", enquiry.getBudget());
                jsonParam.put("pc", enquiry.getPersonCount());
                jsonParam.put("cr", enquiry.getCityOfResidence());
                jsonParam.put("isIntl", enquiry.isInternational());
                jsonParam.put("crId", enquiry.getResidentCityId());
                jsonParam.put("dd", enquiry.getDepartureDate());
                if (StringUtils.isNotEmpty(enquiry.getPackageId())) {
                    jsonParam.put("pkgId", enquiry.getPackageId());
                }
                if (StringUtils.isNotEmpty(enquiry.getUrl())) {
                    jsonParam.put("url", enquiry.getUrl());
                }
                if (StringUtils.isNotEmpty(enquiry.getRedirectionUrl())) {
                    jsonParam.put("rurl",enquiry.getRedirectionUrl());
                }
                if (StringUtils.isNotEmpty(enquiry.getCategory())) {
                    jsonParam.put("cat",enquiry.getCategory());
                }
            }
            // utmSource is added in both modes, after any trip fields.
            jsonParam.put("utmSource", JalronoTracker.getInstance().getUtmParams().getUtmSource());
            jsonParam.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            jsonParam = null;
        }

        return jsonParam;
    }

    @Override
    public PackageEnquiryResponse loadInBackground() {
        return sendEnquiry();
    }
}
