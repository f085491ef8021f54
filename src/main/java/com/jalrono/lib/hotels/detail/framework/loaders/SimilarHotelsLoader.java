/*
 * Fetches hotels similar to a given one on a background thread and wraps the outcome in a Result.
 * loadInBackground builds the URL from the Arguments passed to the second constructor, fetches the
 * response as text, keeps the payload on its last line, and parses it with HotelDataParser. Every
 * failure, whether network, string slicing or parsing, is caught and returned as a Result holding
 * the exception, so loadInBackground never throws.
 */
package com.jalrono.lib.hotels.detail.framework.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.Room;
import com.jalrono.lib.hotels.searchresults.framework.loader.HotelDataParser;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SimilarHotelsLoader extends AsyncTaskLoader<Result<List<Hotel>>> {

    public static final String TAG = SimilarHotelsLoader.class.getSimpleName();

    private final int COUNT_HOTELS = 3;


    private int starRating;
    private String hotelId;

    public SimilarHotelsLoader(Context context, String hotelId, int starRating) {
        super(context);

        this.starRating = starRating;
        this.hotelId = hotelId;
    }

    private Arguments arguments;

    /**
     * This constructor sets the Arguments that loadInBackground uses to build the request.
     */
    public SimilarHotelsLoader(Context context, Arguments arguments) {
        super(context);
        this.arguments = arguments;
    }


    @Override
    public Result<List<Hotel>> loadInBackground() {
        try {

            String urlText = UrlBuilder.getSimilarHotelsUrl(arguments);

            String jsonData = HttpClient.getInstance().fetch(String.class, urlText);

            // the payload sits on the last line, after a 5-character prefix
            String data = jsonData.split("\n")[jsonData.split("\n").length - 1].substring(5);

            List<Hotel> hotels;
            new StringBuilder("loadInBackground: totalCount: ").append(StringUtils.extractValue(data, "totalCount", "stats"));
            try {
                // Parser failures are caught here and returned as an error Result instead of
                // propagating.
                hotels = HotelDataParser.parseData(data).getHotels();
                return new Result<>(hotels);
            } catch (Exception e) {
                e.printStackTrace();
                return new Result<>(e);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new Result<>(e);
        } catch (Exception e) {
            e.printStackTrace();
            return new Result<>(e);
        }
    }

    /**
     * Query values for the similar-hotels request: the reference hotel, stay dates and rooms, read
     * by UrlBuilder through the getters.
     */
    public static class Arguments implements Serializable {

        private String hotelId;

        private Date checkInDate;

        private Date checkOutDate;

        private List<Room> roomList;

        public Arguments(String hotelId, Date checkInDate, Date checkOutDate, List<Room> roomList) {
            this.hotelId = hotelId;
            this.checkInDate = checkInDate;
            this.checkOutDate = checkOutDate;
            this.roomList = roomList;
        }

        public String getHotelId() {
            return this.hotelId;
        }

        public Date getCheckInDate() {
            return this.checkInDate;
        }

        public Date getCheckOutDate() {
            return this.checkOutDate;
        }

        public List<Room> getRoomList() {
            return roomList;
        }
    }

}
