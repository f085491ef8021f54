/*
 * Loads one page of reviews for a train, station and journey date in the background. fetchReviews
 * builds the URL from the five constructor values, reads it through NetworkClient, and passes the
 * body to parseReviews, which turns each element of the result array into a Review. The loading
 * flag brackets the fetch and can be read through isLoading. The result is always a list: empty
 * when nothing could be read, and partial when an entry fails to parse.
 */
package com.jalrono.train.ixitrain.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.model.Review;
import com.jalrono.train.ixitrain.services.NetworkClient;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReviewLoader extends AsyncTaskLoader<List<Review>> {

    /**
     * The page number and page size go straight into the reviews URL, and one load fetches exactly
     * one page.
     */
    private int pageNumber;
    private int pageSize;
    private String trainNumber;
    private String stationCode;
    private String journeyDate;

    /**
     * Set true when fetchReviews starts and false when it returns normally.
     */
    private boolean loading;

    public ReviewLoader(Context context, String trainNumber, String stationCode,
            String journeyDate, int pageNumber, int pageSize) {
        super(context);
        this.trainNumber = trainNumber;
        this.stationCode = stationCode;
        this.journeyDate = journeyDate;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    public List<Review> loadInBackground() {
        return fetchReviews();
    }

    public List<Review> fetchReviews() {
        loading = true;
        List<Review> reviews = new ArrayList<Review>();
        String url = TrainUrls.getTrainReviewsUrl(trainNumber, stationCode, journeyDate, pageNumber,
                pageSize);
        String reviewJson = NetworkClient.getInstance().get(url);
        reviews = parseReviews(reviewJson);
        loading = false;
        return reviews;
    }

    /**
     * Expects a top-level result array, and a body without it throws and yields an empty list.
     * Each review takes its id from _id, its rating from or, and its text, author and date from
     * the first element of r.
     */
    private List<Review> parseReviews(String reviewJson) {
        List<Review> reviews = new ArrayList<Review>();
        if (StringUtils.isNotEmpty(reviewJson)) {
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(reviewJson);
                JSONArray reviewsArray = resultObject.getJSONArray("result");
                if (reviewsArray != null && reviewsArray.length() > 0) {
                    int len = reviewsArray.length();
                    reviews = new ArrayList<Review>(len);
                    for (int loop = 0; loop < reviewsArray.length(); ++loop) {
                        Review review = new Review();
                        JSONObject reviewObject = reviewsArray.getJSONObject(loop);
                        // The $oid string inside _id is stored through setUserid.
                        review.setUserid(reviewObject.getJSONObject("_id").getString("$oid"));
                        // The overall rating is read as a double and truncated toward zero; for
                        // example, 4.7 becomes 4 and 0.9 becomes 0.
                        review.setOverallRating((int) reviewObject.getDouble("or"));
                        // Only the first entry of r is used. An empty r array throws here, and the
                        // loop stops at that review.
                        JSONObject userReviewObject = reviewObject.getJSONArray("r").getJSONObject(0);
                        review.setReviewText(userReviewObject.getString("t"));
                        // un and upic are optional and leave their fields unset when absent, while
                        // t and cd are required.
                        if (userReviewObject.has("un")) {
                            review.setUserName(userReviewObject.getString("un"));
                        }
                        if (userReviewObject.has("upic")) {
                            review.setUserPic(userReviewObject.getString("upic"));
                        }
                        review.setReviewDate(userReviewObject.getString("cd"));
                        reviews.add(review);
                    }
                }
            } catch (JSONException e) {
                // Reviews parsed before the failing entry stay in the list that is returned.
                e.printStackTrace();
            }
        }
        return reviews;

    }

    public boolean isLoading() {
        return loading;
    }

}
