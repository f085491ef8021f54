/*
 * Toggles a hotel's saved state on the server. loadInBackground picks the add or undo wishlist URL
 * from hotel.isSaved(), calls it through CacheManager, and flips the flag on the given Hotel
 * object only when the response succeeds. deliverResult then sends a local broadcast,
 * ACTION_HOTEL_SAVED or ACTION_HOTEL_UNSAVED, with the hotel under KEY_HOTEL. It reads the flag
 * after the flip, so the action names the new state.
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import android.content.Context;
import android.content.Intent;
import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * A Hotel save loader.
 *
 */
public class SaveHotelLoader extends AsyncTaskLoader<Boolean> {

    public static final String KEY_HOTEL = "KEY_HOTEL";

    public static final String ACTION_HOTEL_SAVED = "ACTION_HOTEL_SAVED";
    public static final String ACTION_HOTEL_UNSAVED = "ACTION_HOTEL_UNSAVED";

    private Hotel hotel;

    public SaveHotelLoader(Context context, Hotel hotel) {
        super(context);
        this.hotel = hotel;
    }

    @Override
    public Boolean loadInBackground() {
        boolean isSuccessful = false;

        String url;
        if (!hotel.isSaved()) {
            url = UrlBuilder.getAddToWishlistUrl(hotel.getMId(), true);
        } else {
            url = UrlBuilder.getUndoWishlistUrl(hotel.getMId(), true);
        }

        try {
            Response response = CacheManager.getInstance().get(Response.class, url);

            if (response.isSuccessful()) {
                // The flag is flipped before delivery because deliverResult reads it to choose the
                // broadcast action.
                hotel.setSaved(!hotel.isSaved());
            }

            // An IOException skips this line and leaves the result false.
            isSuccessful = response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isSuccessful;
    }

    @Override
    public void deliverResult(Boolean data) {
        super.deliverResult(data);

        // A false result, from a failed response or an IOException, sends no broadcast.
        if(data) {
            Intent intent;
            boolean isSaved = hotel.isSaved();
            if (isSaved) {
                intent = new Intent(ACTION_HOTEL_SAVED);
            }
            else {
                intent = new Intent(ACTION_HOTEL_UNSAVED);
            }
            intent.putExtra(KEY_HOTEL, hotel);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }
}
