/*
 * Loads the provider list into ProviderFactory, first from the bundled raw resource and then from
 * the server, at most once a day unless forced. update drives both steps and keeps the lastUpdate
 * time in the private jsonupdater preferences. The server fetch runs on an AsyncTask and passes
 * its response to ProviderFactory.init only when one arrives.
 */
package com.jalrono.mypnrlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.HttpClient;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.ProviderFactory;

public class JsonUpdater {

    private static final int DAYS_UNTIL_PROMPT = 1;
    public static final String ID = "jsonupdater";

    public static void update(Context context, MyPNR.Mode mode, boolean isOverride) {
        SharedPreferences prefs = context.getSharedPreferences(ID, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        Long timeOfLastUpdate = prefs.getLong("lastUpdate", 0);
        long now = System.currentTimeMillis();

        // Read JSON file from local.
        initJsonFromLocalFile(context, mode);

        if (isNetworkAvailable(context)) {
            // With no stored time the value is 0, so the threshold is one day after the epoch and
            // the first online run always fetches.
            long hasTimeExceeded = timeOfLastUpdate + (DAYS_UNTIL_PROMPT * 24L * 60L * 60L * 1000L);
            if (now >= hasTimeExceeded || isOverride) {
                initJsonFromRemoteFile(context, editor);
            }
        }
        // This commit saves the lastUpdate set by initJsonFromRemoteFile; callers that use that
        // method directly must commit the editor themselves.
        editor.commit();
    }

    private static void initJsonFromLocalFile(Context context, MyPNR.Mode mode) {
        try {
            ProviderFactory.init(context, FeedbackUtils.readRawResource(context, R.raw.providers));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initJsonFromRemoteFile(Context context, SharedPreferences.Editor editor) {
        // The time is stamped before the asynchronous fetch starts, so a failed download still
        // waits another day unless overridden.
        editor.putLong("lastUpdate", System.currentTimeMillis());
        initProvidersFromServer(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    protected static void initProvidersFromServer(final Context context) {
        try {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String url = NetworkUtils.getBaseUrl() + MyPNR.getProvidersJsonUrl();
                    String jsonData = null;
                    try {
                        // Any failure yields null, which onPostExecute skips, leaving the bundled
                        // list in place.
                        jsonData = HttpClient.getInstance().get(String.class, url);
                    } catch
                            (Exception e) {
                    }
                    return jsonData;
                }

                @Override
                protected void onPostExecute(String jsonData) {
                    if (jsonData != null) {
                        try {
                            ProviderFactory.init(context, jsonData);
                        } catch (Exception e) {
                        }
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.getMessage();
        }
    }

}
