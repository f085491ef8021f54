/*
 * Reacts to a cab-notification press broadcast by rebuilding an activity back stack and opening a
 * target screen. onReceive checks the action, then picks the target from the login state via
 * getTargetActivity. It converts the ActiveCabProvider list into CabProvider objects with
 * convertProviders, maps the itinerary type to a station type and the departure flag to a search
 * action, and then launches the parent stack plus the new intent. Exceptions thrown after the
 * action check are printed and swallowed.
 */
package com.jalrono.train.ixitrain.cabs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.TaskStackBuilder;

import com.jalrono.cabslib.search.models.CabProvider;
import com.jalrono.cabslib.search.models.PromotionalInfo;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.mypnrlib.cab.ActiveCabProvider;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.ixitrain.TrainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CabNotificationPressReceiver extends BroadcastReceiver {

    private static final String TAG = CabNotificationPressReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isCabNotification = intent.getAction().equals("com.jalrono.mypnrlib.ACTION_CAB_NOTIFICATION_PRESS");
        try {
            if (isCabNotification) {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                Class<? extends Activity> parentActivity = getTargetActivity();
                // Adds the chosen activity's declared parent chain, so Back from the launched
                // screen walks through its parents instead of leaving the app.
                stackBuilder.addParentStack(parentActivity);

                Intent cabResultsIntent = new Intent(context, getTargetActivity());
                // A missing or empty provider list converts to null, and that null is what gets
                // stored under KEY_ACTIVE_PROVIDER.
                cabResultsIntent.putExtra("KEY_ACTIVE_PROVIDER",
                        (Serializable) convertProviders((List<ActiveCabProvider>) intent.getSerializableExtra("KEY_ACTIVE_PROVIDER")));

                TravelItinerary travelItinerary = (TravelItinerary) intent.getSerializableExtra("KEY_SEARCH_MODE");
                // A flight itinerary gives station type A and a train itinerary gives R. Any other
                // type, or null, leaves KEY_STATION unset.
                if (travelItinerary instanceof FlightItinerary) {
                    cabResultsIntent.putExtra("KEY_STATION", new CabResultsActivity.Station(intent.getStringExtra("KEY_SEARCH_ENTITY_ID"), CabResultsActivity.StationType.A));
                }
                else if (travelItinerary instanceof TrainItinerary) {
                    cabResultsIntent.putExtra("KEY_STATION", new CabResultsActivity.Station(intent.getStringExtra("KEY_SEARCH_ENTITY_ID"), CabResultsActivity.StationType.R));
                }

                // A true KEY_IS_DEPARTURE selects SEARCH_DEPART_STATION. False or an absent flag,
                // which getBoolean reads as false, selects SEARCH_ARRIVAL_STATION.
                cabResultsIntent.setAction((intent.getExtras().getBoolean("KEY_IS_DEPARTURE")) ? CabResultsActivity.Action.SEARCH_DEPART_STATION.toString() : CabResultsActivity.Action.SEARCH_ARRIVAL_STATION.toString());
                stackBuilder.addNextIntent(cabResultsIntent);
                // Starts the parent stack and the results intent together, with the results intent
                // on top.
                stackBuilder.startActivities();
            }
        } catch (Exception e) {
            // A failure before startActivities, such as a bad cast or missing extras, means
            // nothing is launched.
            e.printStackTrace();
        }
    }

    public Class<? extends Activity> getTargetActivity() {
        // Logged-in users get CabResultsActivity, others get TrainActivity. The result decides
        // both the back stack and the launched intent's target.
        return IxiAuth.getInstance().isLoggedIn() ? CabResultsActivity.class : TrainActivity.class;
    }

    /**
     * Copies each provider's id, name and promo text, the text wrapped in a new PromotionalInfo,
     * keeping input order. For example, two active providers give a two-element list, while null
     * or empty input returns null rather than an empty list.
     */
    private List<CabProvider> convertProviders(List<ActiveCabProvider> providers) {
        List<CabProvider> cabProviders = null;
        if (providers != null && providers.size() > 0) {
            cabProviders = new ArrayList<>();
            for ( ActiveCabProvider activeCabProvider : providers) {
                CabProvider cabProvider = new CabProvider();
                cabProvider.setCabProviderId(activeCabProvider.getProviderId());
                cabProvider.setCabProviderName(activeCabProvider.getProviderName());

                PromotionalInfo promotionalInfo = new PromotionalInfo();
                promotionalInfo.setPromotionText(activeCabProvider.getPromoText());

                cabProvider.setPromotionalInfo(promotionalInfo);

                cabProviders.add(cabProvider);
            }
        }
        return cabProviders;
    }
}
