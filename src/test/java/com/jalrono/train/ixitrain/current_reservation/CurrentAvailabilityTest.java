package com.jalrono.train.ixitrain.current_reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.current_reservation.availability.CurrentAvailabilityLoader;
import com.jalrono.train.ixitrain.current_reservation.model.CurrentAvailabilityModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.StubServer;

/** Current booking at a station: the form the loader posts and the table it reads back. */
@RunWith(RobolectricTestRunner.class)
public class CurrentAvailabilityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        CacheManager.init(RuntimeEnvironment.getApplication(), null, null, "test-key", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void trainsLeavingTheStationWithSeatsPerClass() {
        ArrayList<CurrentAvailabilityModel> rows = new CurrentAvailabilityLoader(RuntimeEnvironment.getApplication(), "NDLS").fetchAvailability();
        CurrentAvailabilityModel rajdhani = null;
        for (CurrentAvailabilityModel row : rows) {
            if ("12952".equals(row.getTrainNumber())) {
                rajdhani = row;
            }
        }
        assertEquals("Delhi Mumbai Rajdhani Express", rajdhani.getTrainName());
        assertEquals("16:55", rajdhani.getDepartureTime());
        assertEquals("BCT", rajdhani.getDestination());
        assertEquals("128", rajdhani.getClass3A());
        assertEquals("NE", rajdhani.getClassSL());
        assertTrue(rows.size() >= 2);
    }

    @Test
    public void aStationWithoutTrainsGivesNoRows() {
        assertTrue(new CurrentAvailabilityLoader(RuntimeEnvironment.getApplication(), "XYZ").fetchAvailability().isEmpty());
    }
}
