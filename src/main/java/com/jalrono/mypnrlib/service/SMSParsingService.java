package com.jalrono.mypnrlib.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.common.UrlBuilder;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.helper.ItineraryHelper;
import com.jalrono.mypnrlib.helper.TripSyncHelper;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.mypnrlib.model.RetryTripSMS;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.TripSMS;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads trips from booking SMS: the messages of the inbox (first launch, reload) or those whose
 * parse failed before. Each message that names a PNR goes to the server's SMS parser; the trips it
 * returns are stored with the message. A message the parser could not be reached for is kept for a
 * later try.
 */
public class SMSParsingService extends IntentService {

    private static final String ACTION_PARSE_EXISTING_MESSAGES = "com.jalrono.mypnrlib.ACTION_PARSE_EXISTING_MESSAGES";
    private static final String ACTION_REPARSE_FAILED_MESSAGES = "com.jalrono.mypnrlib.ACTION_REPARSE_FAILED_MESSAGES";
    private static final String KEY_TRIP_SMS_LIST = "com.jalrono.mypnrlib.KEY_TRIP_SMS_LIST";

    private static final Pattern TRIP_SMS = Pattern.compile("(?i)\\bPNR\\b");

    public SMSParsingService() {
        super(SMSParsingService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<TripSMS> messages = new ArrayList<>();
        if (ACTION_PARSE_EXISTING_MESSAGES.equals(intent.getAction())) {
            Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[] {"address", "body", "date"}, null, null, "date DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (cursor.getString(1) != null && TRIP_SMS.matcher(cursor.getString(1)).find()) {
                        messages.add(new TripSMS(cursor.getString(1), new Date(cursor.getLong(2)), cursor.getString(0)));
                    }
                }
                cursor.close();
            }
        } else if (ACTION_REPARSE_FAILED_MESSAGES.equals(intent.getAction())) {
            messages.addAll((List<RetryTripSMS>) intent.getSerializableExtra(KEY_TRIP_SMS_LIST));
        }

        for (TripSMS sms : messages) {
            parse(sms);
        }

        if (ACTION_PARSE_EXISTING_MESSAGES.equals(intent.getAction())) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(MyPNR.KEY_PREF_FIRST_LAUNCH_PARSING_COMPLETE, true).commit();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MyPNR.BROADCAST_TRIPS_UPDATED));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jalrono.mypnrlib.BROADCAST_SERVICE_STATUS")
                .putExtra("com.jalrono.mypnrlib.KEY_PARSING_COMPLETED", true));
    }

    private void parse(TripSMS sms) {
        try {
            try {
                JSONObject body = new JSONObject().put("sms", sms.getSms()).put("sender", sms.getSmsSender())
                        .put("time", sms.getSmsTime().getTime());
                JSONObject response = CacheManager.getInstance().request(JSONObject.class,
                        UrlBuilder.getSmsParserUrl(), CacheManager.RequestType.POST, body.toString());
                JSONArray trips = JsonUtils.hasKey(response, "trips") ? response.getJSONArray("trips") : new JSONArray();
                for (int i = 0; i < trips.length(); i++) {
                    for (Itinerary itinerary : TripSyncHelper.parseItineraries(trips.getJSONObject(i))) {
                        if (itinerary instanceof TravelItinerary && ((TravelItinerary) itinerary).isValid()) {
                            TravelItinerary trip = (TravelItinerary) itinerary;
                            trip.setSmsText(sms.getSms());
                            trip.setSmsSender(sms.getSmsSender());
                            trip.setSmsDate(sms.getSmsTime());
                            ItineraryHelper.createOrReplaceItinerary(this, trip);
                        }
                    }
                }
                if (sms instanceof RetryTripSMS) {
                    OrmDatabaseHelper.getInstance(this).getRetryTripSMSDao().delete((RetryTripSMS) sms);
                }
            } catch (IOException e) {
                RetryTripSMS retry = sms instanceof RetryTripSMS ? (RetryTripSMS) sms
                        : new RetryTripSMS(sms.getSms(), sms.getSmsTime(), sms.getSmsSender());
                retry.setRetryCount(retry.getRetryCount() + 1);
                OrmDatabaseHelper.getInstance(this).getRetryTripSMSDao().createOrUpdate(retry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
