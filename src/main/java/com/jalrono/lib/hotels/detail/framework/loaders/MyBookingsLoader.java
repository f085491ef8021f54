/*
 * Loads hotel bookings from the booking-status endpoint in a background loader and turns each
 * entry of the reply's data array into a HotelBooking. The result is sorted by check-in, latest
 * first, with undated bookings last. loadInBackground posts an empty JSON object, and on any
 * IOException or JSONException it logs to Crashlytics and yields null. parseBookings does the
 * field mapping and calls sortListByDate before returning. The parsing and ordering give the same
 * results as MyBookingsTask, which does this work as an AsyncTask.
 */
package com.jalrono.lib.hotels.detail.framework.loaders;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.jalrono.lib.hotels.booking.entity.HotelBooking;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.loader.content.AsyncTaskLoader;

public class MyBookingsLoader extends AsyncTaskLoader<List<HotelBooking>> {

    public MyBookingsLoader(Context context){
        super(context);
    }

    @Override
    public List<HotelBooking> loadInBackground() {

        String bookingSummaryUrl = UrlBuilder.getBookingStatusUrl();

        // The body is an empty JSON object, so the POST sends "{}".
        JSONObject jsonRequest = new JSONObject();

        try {
            String postBody = jsonRequest.toString();
            JSONObject result  = CacheManager.getInstance().request(JSONObject.class,bookingSummaryUrl,
                                            CacheManager.Method.POST,postBody, 1);
            // A null reply and a reply without a data key both give null, the same as a thrown
            // exception. Only a data array that is present but empty yields an empty list.
            if(result != null) {
                result.toString();
                if(result.has("data"))
                    return  parseBookings(result);
            }

            return null;
        } catch (IOException e) {
            Crashlytics.logException(e);
        } catch (JSONException e) {
            // A JSONException raised anywhere in parseBookings abandons the whole list, so one
            // malformed booking makes the loader return null.
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return null;
    }

    private List<HotelBooking> parseBookings(JSONObject result) throws JSONException {
        List<HotelBooking> myBookings = new ArrayList<HotelBooking>();
        // getJSONArray throws if data is not an array, and that exception reaches the catch in
        // loadInBackground.
        JSONArray data = result.getJSONArray("data");

        for(int index = 0; index<data.length(); index++){
            JSONObject hotelBookingJson = data.getJSONObject(index);
            HotelBooking hotelBooking = new HotelBooking();

            // 9 and 213 are passed as the default arguments of JsonUtils.getInt for these two
            // keys.
            hotelBooking.setProductType(JsonUtils.getInt(hotelBookingJson, "productType", Integer.valueOf(9)));
            hotelBooking.setProviderId(JsonUtils.getInt(hotelBookingJson,"providerId",Integer.valueOf(213)));

            // populate hotel details
            JSONObject hotelDetails = JsonUtils.getJSONObject(hotelBookingJson, "hotelDetails", null);
            if(hotelDetails != null){
                hotelBooking.setHotelName(JsonUtils.getString(hotelDetails, "name",""));
                hotelBooking.setHotelThumbImage(JsonUtils.getString(hotelDetails,"thumbImage",""));

                JSONObject hotelAddress = JsonUtils.getJSONObject(hotelDetails,"address", null);
                if(hotelAddress != null){
                    hotelBooking.setCity(JsonUtils.getString(hotelAddress,"cityName",""));
                    hotelBooking.setHotelAddress(JsonUtils.getString(hotelAddress,"locality",""));
                }

                JSONObject contactDetails = JsonUtils.getJSONObject(hotelDetails, "contactDetails", null);

                if (contactDetails != null) {
                    JSONArray contactNumbers = JsonUtils.getJSONArray(contactDetails,"contactNumbers");
                    if(contactNumbers != null && contactNumbers.length() > 0){
                        // The phone number is the first contact entry's prefix and number joined
                        // with no separator; later entries are ignored.
                        hotelBooking.setNumber(JsonUtils.getString(contactNumbers.getJSONObject(0),"prefix")
                                + JsonUtils.getString(contactNumbers.getJSONObject(0),"number"));
                    }
                }

                JSONObject hotelLocation = JsonUtils.getJSONObject(hotelDetails,"location", null);
                if(hotelLocation != null){
                    hotelBooking.setLatitude(JsonUtils.getString(hotelLocation,"latitude",""));
                    hotelBooking.setLongitude(JsonUtils.getString(hotelLocation,"longitude",""));
                }
            }

            JSONObject hotelRequestDetails = JsonUtils.getJSONObject(hotelBookingJson, "hotelBookRequest", null);
            if(hotelRequestDetails != null){
                hotelBooking.setCurrency(JsonUtils.getString(hotelRequestDetails, "currency",""));

                // Guest count sums three adult and three child slots, each defaulting to 0. For
                // example, adults1=2, adults2=1, child1=1 with the rest absent gives 4.
                int noOfGuests = 0;
                noOfGuests += JsonUtils.getInt(hotelRequestDetails, "adults1",0);
                noOfGuests += JsonUtils.getInt(hotelRequestDetails, "adults2",0);
                noOfGuests += JsonUtils.getInt(hotelRequestDetails, "adults3",0);
                noOfGuests += JsonUtils.getInt(hotelRequestDetails, "child1",0);
                noOfGuests += JsonUtils.getInt(hotelRequestDetails, "child2",0);
                noOfGuests += JsonUtils.getInt(hotelRequestDetails, "child3",0);

                hotelBooking.setGuestCount(noOfGuests);

                hotelBooking.setNumRoom(JsonUtils.getInt(hotelRequestDetails, "numRoom",0));
                // Dates use the ddMMyyyy pattern, and an absent key is passed as the empty string.
                // Any null date that parseDateOrNull returns is handled by sortListByDate.
                hotelBooking.setCheckIn(DateUtils.parseDateOrNull("ddMMyyyy",JsonUtils.getString(hotelRequestDetails,"checkIn","")));
                hotelBooking.setCheckOut(DateUtils.parseDateOrNull("ddMMyyyy",JsonUtils.getString(hotelRequestDetails,"checkOut","")));

                JSONObject user = JsonUtils.getJSONObject(hotelRequestDetails,"user", null);
                if(user != null){
                    JSONArray travellers = JsonUtils.getJSONArray(user, "travellers");
                    if (travellers != null && travellers.length() > 0) {
                        JSONObject object = travellers.getJSONObject(0);
                        if (travellers != null) {
                            // The guest name is the first traveller's first and last name,
                            // separated by one space.
                            hotelBooking.setGuestName(JsonUtils.getString(object, "firstName") + " " + JsonUtils.getString(object, "lastName"));
                        }
                    }
                }
            }

            JSONObject hotelBookResponse = JsonUtils.getJSONObject(hotelBookingJson, "hotelBookResponse", null);
            if(hotelBookResponse != null){
                hotelBooking.setBookingId(JsonUtils.getString(hotelBookResponse, "bookingId",""));
                hotelBooking.setBookingStatus(JsonUtils.getString(hotelBookResponse, "bookingStatus",""));
                hotelBooking.setProviderHotelId(JsonUtils.getString(hotelBookResponse, "providerHotelId",""));
                hotelBooking.setPresentationMessage(JsonUtils.getString(hotelBookResponse, "presentationMessage",""));
                hotelBooking.setTotal(JsonUtils.getInt(hotelBookResponse, "total",0));
            }

            // action defaults to Book, so only an explicit Cancel, in any letter case, marks the
            // booking cancelled.
            if(JsonUtils.getString(hotelBookingJson, "action", "Book").equalsIgnoreCase("Cancel")){
                hotelBooking.setCancelled(true);
            }

            myBookings.add(hotelBooking);
        }

        // Sorts in place the ArrayList built above, just before it is returned.
        sortListByDate((ArrayList<HotelBooking>) myBookings);
         return myBookings;
    }

    private void sortListByDate(ArrayList<HotelBooking> mMyBookings) {

        Collections.sort(mMyBookings, new Comparator<HotelBooking>() {
            @Override
            public int compare(HotelBooking lhs, HotelBooking rhs) {
                    // lhs and rhs are swapped relative to ascending order, so later check-ins sort
                    // first. Bookings without a check-in date sort last.
                    if (lhs.getCheckIn() == null || rhs.getCheckIn() == null) {
                        // With lhs undated and rhs dated this gives 1 - 0 = 1, putting lhs after
                        // rhs. Both undated give 0, and lhs dated with rhs undated gives 0 - 1 =
                        // -1.
                        return (lhs.getCheckIn() == null ? 1 : 0) - (rhs.getCheckIn() == null ? 1 : 0);
                    }
                    // For check-in times of 100 and 200 ms, compare(100, 200) returns 200
                    // compareTo 100 = 1, so the 200 booking comes first.
                    return Long.valueOf(rhs.getCheckIn().getTime()).compareTo(lhs.getCheckIn().getTime());
            }
        });
    }

}
