/*
 * Toggles a hotel's wishlist state on the server and announces the change locally.
 * loadInBackground posts an add or remove request chosen from the hotel's current flag, and on a
 * successful response it flips that flag on the Hotel object it holds. deliverResult then
 * broadcasts an action matching the new state. The result is false when the response is
 * unsuccessful or missing, or when the POST throws IOException.
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import android.content.Context;
import android.content.Intent;
import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.http.HttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WishlistHotelLoader extends AsyncTaskLoader<Boolean> {

    /**
     * Broadcast actions for a successful add or remove; KEY_HOTEL carries the updated Hotel.
     */
    public static final String ACTION_HOTEL_WISHLIST = "ACTION_HOTEL_WISHLIST";
    public static final String ACTION_HOTEL_UNWISHLIST = "ACTION_HOTEL_UNWISHLIST";

    public static final String KEY_HOTEL = "KEY_HOTEL";

    private Hotel hotel;

    public WishlistHotelLoader(Context context, Hotel hotel) {
        super(context);
        this.hotel = hotel;
    }

    @Override
    public Boolean loadInBackground() {
        String url = UrlBuilder.getAddToWishlistUrl();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hotelId", hotel.getId());
            // A hotel that is not wishlisted is added, and a wishlisted one is removed.
            if (!hotel.isWishlisted()) {
                jsonObject.put("updateType", "add");
            } else {
                jsonObject.put("updateType", "remove");
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            Response response = HttpClient.getInstance().executePost(Response.class, url,
                    HttpClient.MediaType.JSON, jsonObject.toString());

            FeedbackUtils.handleResponse(response);

            if (response != null) {
                if (response.isSuccessful()) {
                    // The flag is flipped only on success, so it matches the server and
                    // deliverResult can pick the action from it.
                    hotel.setWishlisted(!hotel.isWishlisted());
                }
                return response.isSuccessful();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void deliverResult(Boolean data) {
        super.deliverResult(data);

        // Broadcasts only after a successful toggle; a hotel that was not wishlisted is now
        // flagged, so ACTION_HOTEL_WISHLIST is sent.
        if (data) {
            Intent intent = new Intent(hotel.isWishlisted() ? ACTION_HOTEL_WISHLIST : ACTION_HOTEL_UNWISHLIST);
            intent.putExtra(KEY_HOTEL,hotel);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }
}
