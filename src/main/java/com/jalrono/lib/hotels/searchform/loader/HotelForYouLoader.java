/*
 * Loads the hotels-for-you list on a background thread for one room and a pair of stay dates, and
 * wraps the outcome in a Result. The URL is built from the three constructor fields. The body is
 * fetched as text and its last line is handed to HotelDataParser. An empty list or any exception
 * becomes an error Result.
 */
package com.jalrono.lib.hotels.searchform.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.Room;
import com.jalrono.lib.hotels.searchresults.framework.loader.HotelDataParser;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class HotelForYouLoader extends AsyncTaskLoader<Result<List<Hotel>>> {

    public static final String TAG = HotelForYouLoader.class.getSimpleName();

    public Room room;

    public Date checkInDate;

    public Date checkOutDate;

    public HotelForYouLoader(Context context, Room room, Date checkInDate, Date checkOutDate) {
        super(context);
        this.room = room;
        this.checkInDate = checkInDate;
        this.checkOutDate = checkOutDate;

    }

    @Override
    public Result<List<Hotel>> loadInBackground() {
        Result<List<Hotel>> cityDetailResult = null;
        try {
            String url = UrlBuilder.getHotelsForYouUrl(room, checkInDate, checkOutDate);
            HttpClient client = HttpClient.getInstance();
            String response = client.fetch(String.class, url);
            String[] lines = response.split("\n");
            // The payload is on the last line, after a 5-character prefix
            String json = lines[lines.length - 1].substring(5);
            List<Hotel> hotels = HotelDataParser.parseData(json).getHotels();
            // An empty list becomes an error, so a value Result always holds at least one hotel.
            if (hotels.isEmpty()) {
                cityDetailResult = new Result<>(new Exception("No hotel found"));
            } else {
                cityDetailResult = new Result<>(hotels);
            }
        } catch (IOException e) {
            e.printStackTrace();
            cityDetailResult = new Result<>(e);
        } catch (Exception e) {
            e.printStackTrace();
            cityDetailResult = new Result<>(e);
        }
        return cityDetailResult;
    }
}
