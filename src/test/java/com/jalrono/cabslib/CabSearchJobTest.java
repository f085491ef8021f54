package com.jalrono.cabslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.cabslib.common.location.LatLngAddress;
import com.jalrono.cabslib.search.fragments.CabSearchFragment;
import com.jalrono.cabslib.search.fragments.PlacesAutoCompleterFragment;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.ProductType;
import com.jalrono.cabslib.search.task.LatLngAddressLoader;
import com.jalrono.train.ixitrain.cabs.CabResultsActivity;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * Cab search as the home widget opens it (no address: the pickup is where the device is) and as
 * the trip screens open it (a station's address): the cabs near the pickup, a drop chosen by name
 * or from the saved home, and the fares to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CabsTestSupport.NoNameGeocoder.class)
public class CabSearchJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = CabsTestSupport.start();
    }

    @After
    public void tearDown() {
        CabsTestSupport.stop(server);
    }

    /** The search screen with the request the cab screen starts it with, and the cabs near the device. */
    static CabSearchFragment searchFromHere(CabHostActivity activity) {
        CabSearchRequest request = new CabSearchRequest();
        request.setProductType(ProductType.INTRACITY);
        CabSearchFragment search = CabSearchFragment.newInstance(request);
        activity.show(search, CabSearchFragment.TAG);
        // The permission screen the search asks for, as the system starts it.
        CabsTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent permissions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(DexterActivity.class, permissions).setup();
        RecyclerView results = search.getView().findViewById(R.id.recycler_view);
        CabsTestSupport.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 5);
        return search;
    }

    static PlacesAutoCompleterFragment openPlaces(CabHostActivity activity, View tapped, String tag) {
        tapped.performClick();
        CabsTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (PlacesAutoCompleterFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void typeAndChoose(PlacesAutoCompleterFragment places, String text) {
        ((EditText) places.getView().findViewById(R.id.ed_places)).setText(text);
        CabsTestSupport.idleFor(600);
        ListView list = places.getView().findViewById(R.id.lv_places);
        CabsTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    static int fares(List<String> texts) {
        return Collections.frequency(texts, "Approx. fare");
    }

    @Test
    public void cabsNearTheDeviceThenFaresToADropChosenByName() {
        CabsTestSupport.locate(28.6318, 77.2170);
        CabHostActivity activity = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabSearchFragment search = searchFromHere(activity);

        View addresses = search.getView().findViewById(R.id.fl_search_address_container);
        assertEquals(List.of("Connaught Place", "New Delhi", "Drop location", "Enter drop for fare estimate"), CabsTestSupport.texts(addresses));
        RecyclerView results = search.getView().findViewById(R.id.recycler_view);
        // Nearest cab first; each with its minimum fare, its rate a km and a minute, a surge shown.
        assertEquals(List.of("Auto", "4 min", "₹ 25", "first 1.5 km", "₹ 8 / km", "₹0.5 / min",
                "Go", "6 min", "₹ 60", "first 2 km", "₹ 11 / km", "₹1 / min",
                "Mini", "6 min", "₹ 50", "first 2 km", "₹ 10 / km", "₹1 / min",
                "Premier", "8 min", "1.5x", "₹ 120", "first 2 km", "₹ 21 / km", "₹2.25 / min"), CabsTestSupport.texts(results));

        typeAndChoose(openPlaces(activity, search.getView().findViewById(R.id.rl_drop_address), PlacesAutoCompleterFragment.STATE_KEY_ONE), "india gate");

        CabsTestSupport.waitFor(() -> fares(CabsTestSupport.texts(results)) == 4);
        List<String> texts = CabsTestSupport.texts(results);
        assertEquals("India Gate", CabsTestSupport.texts(addresses).get(2));
        // 3.2 km by road: Go is 60 for the first 2 km, 11 a km after and 1 a minute for 8 minutes.
        assertEquals("₹81-93", texts.get(texts.indexOf("Go") + 2));
        assertEquals("₹162-186", texts.get(texts.indexOf("Premier") + 3));
    }

    @Test
    public void theSavedHomeIsOfferedAsTheDrop() {
        CabsTestSupport.locate(28.6318, 77.2170);
        CabHostActivity activity = Robolectric.buildActivity(CabHostActivity.class).setup().get();
        CabSearchFragment search = searchFromHere(activity);
        PlacesAutoCompleterFragment drop = openPlaces(activity, search.getView().findViewById(R.id.rl_drop_address),
                PlacesAutoCompleterFragment.STATE_KEY_ONE);
        assertEquals("Add Home", ((android.widget.TextView) drop.getView().findViewById(R.id.tv_home)).getText().toString());

        PlacesAutoCompleterFragment home = openPlaces(activity, drop.getView().findViewById(R.id.card_view_home),
                PlacesAutoCompleterFragment.STATE_KEY_TWO);
        typeAndChoose(home, "lodhi");
        CabsTestSupport.waitFor(() -> "Lodhi Garden, New Delhi".equals(
                ((android.widget.TextView) drop.getView().findViewById(R.id.tv_home)).getText().toString()));

        drop.getView().findViewById(R.id.card_view_home).performClick();
        RecyclerView results = search.getView().findViewById(R.id.recycler_view);
        CabsTestSupport.waitFor(() -> fares(CabsTestSupport.texts(results)) == 4);
        assertEquals("Lodhi Garden", CabsTestSupport.texts(search.getView().findViewById(R.id.fl_search_address_container)).get(2));
    }

    @Test
    public void aStationCodeGivesThePickupAtTheStation() {
        // The trip and running-status screens pass a station (code and type R) for the pickup.
        LatLngAddress address = new LatLngAddressLoader(RuntimeEnvironment.getApplication(), "NDLS", "R").loadLatLngAddress();
        assertEquals("New Delhi Railway Station, New Delhi", address.getAddress());
        assertEquals(28.6430, address.getLatitude(), 1e-6);
        assertEquals(77.2195, address.getLongitude(), 1e-6);
    }

    @Test
    public void aStationThePlacesDoNotNameGivesNoPickup() {
        // Shimla is not among the named places: no address comes back, and the loader doesn't crash.
        assertNull(new LatLngAddressLoader(RuntimeEnvironment.getApplication(), "SML", "R").loadLatLngAddress());
    }

    @Test
    public void aStationWithNoPickupStillOpensTheSearch() {
        // A trip's arrival at Shimla: no address is found, and the search opens without it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CabResultsActivity.class)
                .setAction(CabResultsActivity.Action.SEARCH_ARRIVAL_STATION.toString())
                .putExtra("KEY_STATION", new CabResultsActivity.Station("SML", CabResultsActivity.StationType.R));
        CabResultsActivity cabs = Robolectric.buildActivity(CabResultsActivity.class, intent).setup().get();
        CabsTestSupport.waitFor(() -> cabs.getSupportFragmentManager().findFragmentByTag(CabSearchFragment.TAG) != null);
    }
}
