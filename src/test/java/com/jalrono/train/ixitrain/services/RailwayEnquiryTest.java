package com.jalrono.train.ixitrain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.Availability;
import com.jalrono.train.ixitrain.model.AvailabilityResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import stubserver.RailwayData;
import stubserver.StubServer;

/** The railway enquiry pages (fare, seat availability) as the fare and availability screens scrape them. */
@RunWith(RobolectricTestRunner.class)
public class RailwayEnquiryTest {

    private StubServer server;
    private Calendar day;

    @Before
    public void setUp() {
        server = StubServer.start();
        CacheManager.init(RuntimeEnvironment.getApplication(), null, null, "test-key", null);
        day = Calendar.getInstance();
        day.add(Calendar.DATE, 10);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String dayOfMonth() {
        return String.valueOf(day.get(Calendar.DATE));
    }

    private String month() {
        return String.valueOf(day.get(Calendar.MONTH) + 1);
    }

    @Test
    public void fareBreakupIsTheThirdTableWithChargesAddingUpToTheTotal() {
        // As TrainFareActivity passes them: class where the site expects it, quota last.
        List<List<List<String>>> tables = FareEnquiryService.fetchFare("12952", dayOfMonth(), month(),
                "NDLS", "KOTA", "3A", "30", "ZZZZZZ", "GN");

        assertEquals(3, tables.size());
        List<List<String>> breakup = tables.get(2);
        assertEquals("Base Fare", breakup.get(1).get(0));
        int sum = 0;
        for (List<String> row : breakup.subList(1, breakup.size() - 1)) {
            sum += Integer.parseInt(row.get(1));
        }
        assertEquals("Total Fare", breakup.get(breakup.size() - 1).get(0));
        assertEquals(sum, Integer.parseInt(breakup.get(breakup.size() - 1).get(1)));
        assertTrue(tables.get(0).get(1).get(2).matches("\\d\\d-\\d\\d-\\d{4}"));
    }

    @Test
    public void noFareTablesForATrainThatDoesNotRunBetweenTheStations() {
        List<List<List<String>>> tables = FareEnquiryService.fetchFare("12952", dayOfMonth(), month(),
                "BCT", "NDLS", "3A", "30", "ZZZZZZ", "GN");

        assertTrue(tables.isEmpty());
    }

    @Test
    public void availabilityListsSixDaysAndFallsWhenSeatsAreBooked() {
        AvailabilityResponse before = TrainAvailabilityService.fetchAvailability("12301", dayOfMonth(), month(),
                "HWH", "NDLS", "3A", "GN");
        List<Availability> days = before.getTrainAvlList();
        assertEquals(7, days.size());                       // the header row and six days
        assertEquals("Class-3A", days.get(0).getC1Avl());
        assertEquals("AVAILABLE-0002", days.get(1).getC1Avl());
        assertTrue(before.isNextAvl());
        assertFalse(before.getNextDate().isEmpty());

        String[] date = days.get(1).getDate().split("-");
        RailwayData.get().book("12301", "3A", "GN", String.format("%02d%02d%s",
                Integer.parseInt(date[0]), Integer.parseInt(date[1]), date[2]), 3);

        AvailabilityResponse after = TrainAvailabilityService.fetchAvailability("12301", dayOfMonth(), month(),
                "HWH", "NDLS", "3A", "GN");
        assertEquals("GNWL4/WL2", after.getTrainAvlList().get(1).getC1Avl());
    }
}
