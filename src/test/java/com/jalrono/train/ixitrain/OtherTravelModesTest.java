package com.jalrono.train.ixitrain;

import static com.jalrono.train.ixitrain.ExtrasTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrono.cabslib.CabsLibResources;
import com.jalrono.train.ixitrain.flights.FlightsSdkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The home's other travel modes: the offers of flights, buses and cabs, and where a tap on each leads. */
@RunWith(RobolectricTestRunner.class)
public class OtherTravelModesTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheOffersAndOpensFlightSearchAndBusForm() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalrono.trains", 0).edit()
                .putBoolean("firstLaunchAfterUpdateV3", false).commit();
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        TrainActivity home = Robolectric.buildActivity(TrainActivity.class, StartTest.next()).setup().get();
        StartTest.next();
        View flight = home.findViewById(R.id.fl_flight_widget);
        View bus = home.findViewById(R.id.fl_bus_widget);
        View cab = home.findViewById(R.id.fl_cab_widget);
        waitFor(() -> "Flights from 1,499".equals(text(flight, R.id.tv_title)));
        assertEquals("Fly when the train is full", text(flight, R.id.tv_subtitle));
        assertEquals("Buses tonight", text(bus, R.id.tv_title));
        assertEquals("Sleeper seats on 2,000 routes", text(bus, R.id.tv_subtitle));
        assertEquals("Cab to the station", text(cab, CabsLibResources.IdResources.tv_widget_title));

        ((android.view.ViewGroup) flight).getChildAt(0).performClick();
        assertEquals(FlightsSdkActivity.class.getName(), StartTest.next().getComponent().getClassName());
        ((android.view.ViewGroup) bus).getChildAt(0).performClick();
        assertEquals("com.jalrono.train.ixitrain.bus.BusSearchFormActivity", StartTest.next().getComponent().getClassName());
    }
}
