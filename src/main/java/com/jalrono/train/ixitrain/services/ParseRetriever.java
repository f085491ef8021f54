/*
 * Receives push broadcasts, reads the JSON payload in the "com.parse.Data" extra and opens that
 * payload's "url" value in a browsable activity. A JSON error is logged and the broadcast is
 * otherwise ignored.
 */
package com.jalrono.train.ixitrain.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to capture the push notification intents dispatched from Parse and
 * open the url carried in the notification data.
 */
public class ParseRetriever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            String channel = intent.getExtras().getString("com.parse.Channel");
            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));

            StringBuilder builder = new StringBuilder();
            builder.append("got action ").append(action).append(" on channel ").append(channel)
                    .append(" with:");
            Iterator<String> itr = json.keys();
            // A payload with no "url" key throws JSONException here, so no activity is started and
            // only the error is logged.
            String url = json.getString("url");
            while (itr.hasNext()) {
                String key = itr.next();
                builder.append("...").append(key).append(" => ").append(json.getString(key));
            }

            //Now open browser to now open the url
            Intent implicitIntent = new Intent(Intent.ACTION_VIEW);
            implicitIntent.setData(Uri.parse(url));
            // CATEGORY_BROWSABLE limits the targets to activities that accept browsable links.
            // Clearing the component and the selector leaves the choice of activity to normal
            // intent resolution.
            implicitIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            implicitIntent.setComponent(null);
            implicitIntent.setSelector(null);
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            implicitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(implicitIntent);

        } catch (JSONException e) {
            StringBuilder errorBuilder = new StringBuilder();
            errorBuilder.append("JSONException: ").append(e.getMessage());
            Log.e("ParseRetriever", errorBuilder.toString(), e);
        }
    }
}
