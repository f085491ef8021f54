package com.jalrono.train.ixitrain.seatavailability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.loader.TrainAvailabilityResultLoader;
import com.jalrono.train.ixitrain.model.AvailabilityResponse;
import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;
import com.jalrono.train.ixitrain.seatavailability.loader.CalendarAvailabilityLoader;
import com.jalrono.train.ixitrain.seatavailability.loader.FareLoader;
import com.jalrono.train.ixitrain.seatavailability.model.FareAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import stubserver.RailwayData;
import stubserver.StubServer;

/** The seat-availability calendar's data: a month of cells per class, the fares, and one cell refreshed. */
@RunWith(RobolectricTestRunner.class)
public class SeatAvailabilityCalendarTest {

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
    public void monthOfCellsWithFaresAndARefreshedCell() {
        Calendar inFive = Calendar.getInstance();
        inFive.add(Calendar.DATE, 5);
        Date day = DateUtils.parseDateOrNull("ddMMyyyy", DateUtils.formatDate(inFive.getTime(), "ddMMyyyy"));
        RailwayData.get().book("12952", "2A", "GN", DateUtils.formatDate(day, "ddMMyyyy"), 6);

        Map<Date, Map<String, TrainAvailabilityResponse>> month = new CalendarAvailabilityLoader(RuntimeEnvironment.getApplication(),
                "NDLS", "BCT", "12952", "GN").loadAvailability();
        assertEquals(120, month.size());
        assertEquals("AVL-0040", month.get(day).get("2A").getSeatStatus());
        assertEquals("AVL-0018", month.get(day).get("1A").getSeatStatus());

        HashMap<String, FareAvailability> fares = new FareLoader(RuntimeEnvironment.getApplication(), "NDLS", "BCT", day, "12952").loadFares();
        assertTrue(fares.get("1A").getBaseFare() > fares.get("2A").getBaseFare());
        assertTrue(fares.get("2A").getExtraFare() > 0);

        TaskResult<AvailabilityResponse, ResultException> refreshed = new TrainAvailabilityResultLoader(RuntimeEnvironment.getApplication(),
                "12952", String.valueOf(inFive.get(Calendar.DATE)), String.valueOf(inFive.get(Calendar.MONTH) + 1),
                "NDLS", "BCT", "2A", "GN").loadInBackground();
        assertTrue(refreshed.hasResult());
        assertTrue(refreshed.getResult().getTrainAvlList().get(1).getC1Avl().contains("40"));
    }
}
