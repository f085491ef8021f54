/*
 * Loads stations matching a search query on a background thread for a loader. loadInBackground
 * calls loadStations, which builds a local or metro URL from the URL-encoded query, fetches it
 * through NetworkClient and parses the JSON into LocalStation objects. A null result means an
 * empty response, a message other than "success", or a JSON error. A list, possibly empty, means
 * success.
 */
package com.jalrono.train.ixitrain.local.loader;

import android.content.Context;
import android.net.Uri;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.local.model.LocalStation;
import com.jalrono.train.ixitrain.services.NetworkClient;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalStationLoader extends AsyncTaskLoader<List<LocalStation>>
{

    private String query;

    /**
     * Chooses which station URL is queried.
     */
    private Mode mode;


    @Override
    public List<LocalStation> loadInBackground ()
    {
        return loadStations();
    }


    public LocalStationLoader(Context context, String query, Mode mode)
    {
        super(context);
        this.query = query;
        this.mode = mode;
    }


    public List<LocalStation> loadStations ()
    {
        // If mode is neither constant, the URL stays empty and is still passed to the client.
        String url = "";
        if (mode == Mode.LOCAL_STATIONS)
        {
            url = TrainUrls.getLocalStationsUrl(Uri.encode(query));
        }
        else if (mode == Mode.METRO_STATIONS)
        {
            url = TrainUrls.getMetroStationsUrl(Uri.encode(query));
        }
        String serverResponse = NetworkClient.getInstance().get(url);
        if (StringUtils.isNotEmpty(serverResponse))
        {
            return parseStations(serverResponse);
        }
        else
        {
            return null;
        }
    }


    private List<LocalStation> parseStations (String serverResponse)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(serverResponse);
            // The message is compared without regard to case. Any other value falls through to
            // return null.
            if (jsonObject.getString("message").equalsIgnoreCase("success"))
            {
                JSONArray stationsJsonArray = jsonObject.getJSONArray("stations");
                int length = stationsJsonArray.length();
                // Presized to the array length, since every entry becomes exactly one station.
                List<LocalStation> stations = new ArrayList<>(length);
                JSONObject jsonStation;
                LocalStation station;
                for (int i = 0; i < length; i++)
                {
                    jsonStation = stationsJsonArray.getJSONObject(i);
                    station = new LocalStation();
                    // A station missing "code" or "name" throws, which discards the whole list,
                    // not just that entry.
                    station.setCode(jsonStation.getString("code"));
                    station.setName(jsonStation.getString("name"));
                    stations.add(station);
                }
                return stations;
            }
        }
        catch (JSONException e)
        {
            // The error is only printed, and the method falls through to return null.
            e.printStackTrace();
        }

        return null;
    }

    public enum Mode
    {
        LOCAL_STATIONS, METRO_STATIONS
    }
}
