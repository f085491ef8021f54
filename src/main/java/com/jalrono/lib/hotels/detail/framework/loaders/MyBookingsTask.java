/*
 * Runs the same booking-status POST and booking parsing as MyBookingsLoader, but as a plain
 * AsyncTask whose String arguments are not read. doInBackground posts an empty JSON object through
 * CacheManager and returns parseBookings' list. It returns null for no reply, a reply without
 * data, or any IOException or JSONException, which it logs to Crashlytics. parseBookings maps each
 * data entry to a HotelBooking, then sorts so later check-ins come first and undated bookings
 * last.
 */
package com.jalrono.lib.hotels.detail.framework.loaders;

import android.os.AsyncTask;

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

public class MyBookingsTask extends AsyncTask<String, Integer, List<HotelBooking>> {

    @Override
    protected List<HotelBooking> doInBackground(String... args) {

        String bookingSummaryUrl = UrlBuilder.getBookingStatusUrl();

        JSONObject jsonRequest = new JSONObject();

        try {
            String postBody = jsonRequest.toString();
            JSONObject result  = CacheManager.getInstance().request(JSONObject.class,bookingSummaryUrl, CacheManager.Method.POST,postBody, 1);
            // A null reply or a missing data key gives null, while an empty data array gives an
            // empty list.
            if(result == null)
                return null;
            result.toString();
            if (result.has("data"))
                return parseBookings(result);

            return null;
        } catch (IOException e) {
            Crashlytics.logException(e);
        } catch (JSONException e) {
            // Any JSONException from parseBookings drops every booking, not just the bad entry,
            // and the task returns null.
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return null;
    }

    private List<HotelBooking> parseBookings(JSONObject result) throws JSONException {
        List<HotelBooking> myBookings = new ArrayList<HotelBooking>();
        // Throws JSONException when data is not an array; doInBackground catches it.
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
                        // Only the first contact entry is used: its prefix and number are
                        // concatenated directly.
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

                // Sums the three adult and three child slots, each defaulting to 0. For example,
                // adults1=3 and child2=2 with the rest absent gives 5.
                int noOfGuests = 0;
                noOfGuests += JsonUtils.getInt(hotelRequestDetails, "adults1",0);
                noOfGuests += JsonUtils.getInt(hotelRequestDetails, "adults2",0);
                noOfGuests += JsonUtils.getInt(hotelRequestDetails, "adults3",0);
                noOfGuests += JsonUtils.getInt(hotelRequestDetails, "child1",0);
                noOfGuests += JsonUtils.getInt(hotelRequestDetails, "child2",0);
                noOfGuests += JsonUtils.getInt(hotelRequestDetails, "child3",0);

                hotelBooking.setGuestCount(noOfGuests);

                hotelBooking.setNumRoom(JsonUtils.getInt(hotelRequestDetails, "numRoom",0));
                // Both dates are parsed with ddMMyyyy from the string, or from the empty string
                // when the key is absent. The sort below places bookings with a null check-in
                // last.
                hotelBooking.setCheckIn(DateUtils.parseDateOrNull("ddMMyyyy", JsonUtils.getString(hotelRequestDetails,"checkIn","")));
                hotelBooking.setCheckOut(DateUtils.parseDateOrNull("ddMMyyyy",JsonUtils.getString(hotelRequestDetails,"checkOut","")));

                JSONObject user = JsonUtils.getJSONObject(hotelRequestDetails,"user", null);
                if(user != null){
                    JSONArray travellers = JsonUtils.getJSONArray(user, "travellers");
                    if (travellers != null && travellers.length() > 0) {
                        JSONObject object = travellers.getJSONObject(0);
                        if (travellers != null) {
                            // Built from the first traveller only, as first name, one space, last
                            // name.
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

            // With no action key the default Book applies, so a booking is marked cancelled only
            // when action equals Cancel ignoring case.
            if(JsonUtils.getString(hotelBookingJson, "action", "Book").equalsIgnoreCase("Cancel")){
                hotelBooking.setCancelled(true);
            }

            myBookings.add(hotelBooking);
        }

        sortListByDate((ArrayList<HotelBooking>) myBookings);
        return myBookings;
    }

    private void sortListByDate(ArrayList<HotelBooking> mMyBookings) {

        Collections.sort(mMyBookings, new Comparator<HotelBooking>() {
            @Override
            public int compare(HotelBooking lhs, HotelBooking rhs) {
                // Bookings without a check-in date go last.
                if (lhs.getCheckIn() == null || rhs.getCheckIn() == null) {
                    // lhs undated with rhs dated returns 1, lhs dated with rhs undated returns -1,
                    // and both undated return 0, so the answer flips sign when the arguments swap.
                    return lhs.getCheckIn() == null ? (rhs.getCheckIn() == null ? 0 : 1) : -1;
                }
                // Reversed operands give descending order: check-ins at 100 and 200 ms yield
                // compare(100, 200) = 1, so the 200 booking sorts first.
                return Long.valueOf(rhs.getCheckIn().getTime()).compareTo(lhs.getCheckIn().getTime());
            }
        });
    }

}
