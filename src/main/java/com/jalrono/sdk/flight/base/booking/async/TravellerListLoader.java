/*
 * Loads the user's saved traveller profiles from the user-keys URL for "travellers". Each element
 * of the response array is converted with PassengerProfile.fromJSONObject. The result is a list
 * rather than null in every case: it is empty when nothing is found, and on a JSON or IO error it
 * holds only the profiles parsed before the failure.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravellerListLoader extends AsyncTaskLoader<List<PassengerProfile>> {

    public static final String TAG = TravellerListLoader.class.getSimpleName();

    public TravellerListLoader(Context context) {
        super(context);
    }

    @Override
    public List<PassengerProfile> loadInBackground() {
        return loadTravellers();
    }

    public List<PassengerProfile> loadTravellers() {
        List<PassengerProfile> profileList = new ArrayList<>();
        String url = FlightUrlBuilder.buildUserKeysUrl(getContext(), "travellers");
        try {
            JSONObject root = NetworkClient.getInstance().fetch(JSONObject.class, url);
            // A null response, a missing key or an explicit JSON null each skip parsing, leaving
            // the list empty.
            if (root != null && root.has("travellers") && !root.isNull("travellers")) {
                JSONArray travellerArr = root.getJSONArray("travellers");
                for (int i = 0; i < travellerArr.length(); i++) {
                    // Profiles are added in the same order as the response array.
                    PassengerProfile passengerProfile = PassengerProfile.fromJSONObject(travellerArr.getJSONObject(i));
                    profileList.add(passengerProfile);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return profileList;
    }

}
