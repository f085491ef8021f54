package core.app.train.common.location;

import android.os.AsyncTask;

import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.services.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one fix to the user location service, signed with the user's auth token. The result is
 * true when the service took it.
 */
public class UserLocationTask extends AsyncTask<Void, Void, Boolean> {

    private final UserLocationParams params;

    public UserLocationTask(UserLocationParams params) {
        this.params = params;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (StringUtils.isEmpty(params.getAuthToken())) {
            return false;
        }
        try {
            JSONObject body = new JSONObject()
                    .put("latitude", params.getLatitude())
                    .put("longitude", params.getLongitude())
                    .put("time", params.getTime())
                    .put("userToken", params.getUserToken() == null ? "" : params.getUserToken());
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", params.getAuthToken());
            String response = NetworkClient.getInstance().postWithHeaders(
                    NetworkUtils.getBaseUrl() + "/api/v2/user/location", body, headers);
            return StringUtils.isNotEmpty(response) && new JSONObject(response).optBoolean("saved");
        } catch (JSONException e) {
            return false;
        }
    }
}
