package com.jalrono.mypnrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.exception.TripApiException;
import com.jalrono.mypnrlib.http.TrainPNRStatusHelper;
import com.jalrono.mypnrlib.loader.UpdateTripLoader;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;
import com.jalrono.mypnrlib.pnrprediction.loader.PnrPredictionLoader;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionResponse;
import com.jalrono.mypnrlib.pnrprediction.util.PnrPredictionHelper;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.PnrStore;
import stubserver.StubServer;

/** PNR status, refresh and prediction of a train trip against the server replacement's bookings. */
@RunWith(RobolectricTestRunner.class)
public class TrainPnrStatusTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        CacheManager.init(context, null, null, "test-key", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> statuses(TrainItinerary trip) {
        List<String> list = new ArrayList<>();
        for (TrainPax pax : trip.getPassengers()) {
            list.add(pax.getStatus());
        }
        return list;
    }

    @Test
    public void statusShowsPassengersChartAndBerthsAndIsStored() throws Exception {
        TrainItinerary trip = TrainPNRStatusHelper.getTripDetail(context, "4307654321");
        Dao<TrainItinerary, Integer> dao = OrmDatabaseHelper.getInstance(context).getTrainItineraryDao();
        dao.create(trip);

        TrainItinerary stored = dao.queryForEq("pnr", "4307654321").get(0);
        assertEquals("12301", stored.getTrainNumber());
        assertEquals("HWH", stored.getBoardingStationCode());
        assertEquals("New Delhi", stored.getTrainEmbarkCity());
        assertFalse(stored.isChartPrepared());
        assertEquals(Arrays.asList("CNF/B1/1/LB", "CNF/B1/2/MB", "WL 1"), statuses(stored));
        assertEquals("CNF", stored.getPassengers().iterator().next().getStatusForListview());
        assertFalse(stored.isConfirmed());
        assertTrue(stored.isValid() && stored.isActive());
    }

    @Test
    public void refreshMovesTheWaitingListUpAfterACancellation() throws Exception {
        PnrStore store = PnrStore.of(server);
        PnrStore.Booking seeded = store.find("4307654321");
        PnrStore.Booking later = store.add("12301", "HWH", "NDLS", "3A", "GN",
                new SimpleDateFormat("ddMMyyyy").parse(seeded.date), Arrays.asList("Ira Das", "Om Das"), null);
        TrainItinerary trip = TrainPNRStatusHelper.getTripDetail(context, later.pnr);
        Dao<TrainItinerary, Integer> dao = OrmDatabaseHelper.getInstance(context).getTrainItineraryDao();
        dao.create(trip);
        assertEquals(Arrays.asList("WL 2", "WL 3"), statuses(trip));

        store.cancel("4307654321");
        TrainItinerary stored = dao.queryForEq("pnr", later.pnr).get(0);
        new UpdateTripLoader(context, stored).loadInBackground();

        TrainItinerary refreshed = dao.queryForEq("pnr", later.pnr).get(0);
        assertEquals(Arrays.asList("CNF/B1/1/LB", "CNF/B1/2/MB"), statuses(refreshed));
        assertTrue(refreshed.isConfirmed());
        assertEquals(2, refreshed.getPassengers().size());
    }

    @Test
    public void unknownPnrIsAnApiError() throws Exception {
        try {
            TrainPNRStatusHelper.getTripDetail(context, "9999999999");
            fail();
        } catch (TripApiException e) {
            assertTrue(e.getMessage().contains("9999999999"));
        }
    }

    @Test
    public void predictionForTheWaitlistedPassengerOnly() throws Exception {
        TrainItinerary trip = TrainPNRStatusHelper.getTripDetail(context, "4307654321");

        ArrayList<PnrPredictionResponse> responses = new PnrPredictionLoader(context,
                PnrPredictionHelper.getPnrpRedictionRequestForTrainItinerary(trip)).loadInBackground();

        assertEquals(3, responses.size());
        assertTrue(responses.get(0).isError() && responses.get(1).isError());
        assertFalse(responses.get(2).isError());
        assertEquals(0.89, responses.get(2).getConfirmationChance(), 0.001);
        assertEquals("89%", responses.get(2).getMessageText());
    }

    @Test
    public void deletingATripDeletesItsPassengers() throws Exception {
        OrmDatabaseHelper db = OrmDatabaseHelper.getInstance(context);
        TrainItinerary trip = TrainPNRStatusHelper.getTripDetail(context, "2451234567");
        db.getTrainItineraryDao().create(trip);
        assertEquals(2, db.getDao(TrainPax.class).countOf());

        db.getTrainItineraryDao().delete(db.getTrainItineraryDao().queryForEq("pnr", "2451234567").get(0));

        assertEquals(0, db.getTrainItineraryDao().countOf());
        assertEquals(0, db.getDao(TrainPax.class).countOf());
    }
}
