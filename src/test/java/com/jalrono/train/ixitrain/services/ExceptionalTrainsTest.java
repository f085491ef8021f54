package com.jalrono.train.ixitrain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.CancelledTrain;
import com.jalrono.train.ixitrain.model.DivertedTrain;
import com.jalrono.train.ixitrain.model.RescheduledTrain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** The exceptional-train lists the enquiry pages give, as the loaders parse them. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionalTrainsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        CacheManager.init(RuntimeEnvironment.getApplication(), null, null, "test-key", null);
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.config.remove("ntesCanclledUrl");
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(c.getTime());
    }

    @Test
    public void todaysCancelledRescheduledAndDivertedTrains() {
        List<CancelledTrain> fully = new CancelledTrainLoader(RuntimeEnvironment.getApplication(), day(0), "EC").loadInBackground();
        assertEquals(1, fully.size());
        assertEquals("12123", fully.get(0).getTrainNumber());
        assertEquals("Pune Mumbai Deccan Queen", fully.get(0).getTrainName());
        assertEquals("PUNE - BCT", fully.get(0).getOriginDestination());

        List<CancelledTrain> partly = new CancelledTrainLoader(RuntimeEnvironment.getApplication(), day(0), "EPC").loadInBackground();
        assertEquals(1, partly.size());
        assertEquals("Gwalior Jn [GWL]", partly.get(0).getCancelFrom());
        assertEquals("Bhopal Jn [BPL]", partly.get(0).getCancelTo());

        List<RescheduledTrain> rescheduled = new RescheduledTrainsLoader(RuntimeEnvironment.getApplication(), day(0)).loadTrains();
        assertEquals("12627", rescheduled.get(0).getTrainNumber());
        assertEquals("02:30", rescheduled.get(0).getDelay());
        assertTrue(rescheduled.get(0).getRescheduledDate().startsWith("21:50"));

        List<DivertedTrain> diverted = new DivertedTrainLoader(RuntimeEnvironment.getApplication(), day(0)).fetchDivertedTrains();
        assertEquals("12952", diverted.get(0).getTrainNumber());
        assertEquals("Kota Jn[KOTA]", diverted.get(0).getDivertedFrom());
        assertEquals("Vadodara Jn[BRC]", diverted.get(0).getDivertedTo());
    }

    @Test
    public void aDayWithoutExceptionsIsAnEmptyListAndAPageWithoutTheTableIsNone() throws Exception {
        assertTrue(new CancelledTrainLoader(RuntimeEnvironment.getApplication(), day(-3), "EC").loadInBackground().isEmpty());

        AppConfig.config.put("ntesCanclledUrl", "http://enquiry.indianrail.gov.in/mntes/q?opt=Unknown");
        assertNull(new CancelledTrainLoader(RuntimeEnvironment.getApplication(), day(0), "EC").loadInBackground());
    }
}
