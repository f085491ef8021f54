package com.jalrono.cabslib.booking.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.cabslib.search.models.CabReview;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Posts the rider's review of a finished ride. Yields true when the server took it.
 */
public class PostReviewLoader extends AsyncTaskLoader<Boolean> {

    private final CabReview review;

    public PostReviewLoader(Context context, CabReview review) {
        super(context);
        this.review = review;
    }

    @Override
    public Boolean loadInBackground() {
        try {
            JSONObject body = new JSONObject();
            body.put("providerId", review.getProviderId());
            body.put("productSubType", review.getProductId());
            body.put("cleanliness", review.getCleanliness());
            body.put("car", review.getCar());
            body.put("driver", review.getDriver());
            body.put("punctuality", review.getPunctuality());
            body.put("comments", review.getReviewComments());
            String response = CacheManager.getInstance().request(String.class, NetworkUtils.getBaseUrl() + "/api/v2/cabs/review",
                    CacheManager.RequestMethod.POST, body.toString());
            return StringUtils.isNotEmpty(response) && JsonUtils.hasValue(new JSONObject(response), "data");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
