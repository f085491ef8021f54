package com.jalrono.train.ixitrain.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.TrainData;
import com.jalrono.train.ixitrain.model.TrainStationStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubserver.PnrStore;
import stubserver.StubServer;

/** Live station status: the trains due at a station in the next hours, from the enquiry page. */
@RunWith(RobolectricTestRunner.class)
public class LiveStationStatusTest {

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

    private static TrainData find(TrainStationStatus status, String number) {
        for (TrainData train : status.getTrainDataList()) {
            if (number.equals(train.getTrainNumber())) {
                return train;
            }
        }
        return null;
    }

    @Test
    public void aLateTrainIsDueWithItsDelayAndOnlyTrainsGoingOnWhenADestinationIsGiven() {
        // The Rajdhani reaches New Delhi at 08:32 on its second day: make its latest such arrival late
        // enough to fall two hours from now.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.HOUR_OF_DAY, 2);
        Calendar arrival = (Calendar) due.clone();
        arrival.set(Calendar.HOUR_OF_DAY, 8);
        arrival.set(Calendar.MINUTE, 32);
        arrival.set(Calendar.SECOND, 0);
        arrival.set(Calendar.MILLISECOND, 0);
        if (arrival.after(due)) {
            arrival.add(Calendar.DATE, -1);
        }
        int late = (int) ((due.getTimeInMillis() - arrival.getTimeInMillis()) / 60000);
        Calendar start = (Calendar) arrival.clone();
        start.add(Calendar.DATE, -1);
        PnrStore.of(server).setDelay("12951", new SimpleDateFormat("ddMMyyyy").format(start.getTime()), late);

        TaskResult<TrainStationStatus, ResultException> result = TrainDataController.getStationStatus(
                RuntimeEnvironment.getApplication(), "New Delhi", "NDLS", "", "", 4);
        TrainStationStatus status = result.getResult();
        assertEquals("Trains due at New Delhi (NDLS) in the next 4 hours", status.getMessage());
        TrainData rajdhani = find(status, "12951");
        assertNotNull(rajdhani);
        assertEquals("BCT", rajdhani.getTrainSrc());
        assertEquals(late == 0 ? "RT" : String.format("%02d:%02d", late / 60, late % 60), rajdhani.getDelayInArr());
        assertEquals("5", rajdhani.getPlatformNumber());

        TrainStationStatus toKota = TrainDataController.getStationStatus(RuntimeEnvironment.getApplication(),
                "New Delhi", "NDLS", "Kota Jn", "KOTA", 4).getResult();
        assertNull(find(toKota, "12951"));
        for (TrainData train : toKota.getTrainDataList()) {
            assertTrue(train.getTrainNumber().equals("12952"));
        }
    }
}
