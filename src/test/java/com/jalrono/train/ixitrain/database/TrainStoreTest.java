package com.jalrono.train.ixitrain.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainBetween;
import com.jalrono.train.ixitrain.ticketdate.model.TicketDateReminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The train store as its screens call it: favourites, recent trains and searches, schedules, reminders. */
@RunWith(RobolectricTestRunner.class)
public class TrainStoreTest {

    @Before
    public void openStore() throws Exception {
        openFreshStore();
    }

    /** The store as a fresh start of the app opens it: on this test's own database. */
    public static void openFreshStore() throws Exception {
        java.lang.reflect.Field dao = TrainStore.class.getDeclaredField("database");
        dao.setAccessible(true);
        dao.set(null, null);
        TrainStore.init(RuntimeEnvironment.getApplication());
    }

    private static Train train(String number, String name) {
        Train train = new Train();
        train.setTrainNumber(number);
        train.setTrainName(name);
        train.setBoard("NDLS");
        train.setBoardStation("New Delhi");
        train.setDeBoard("BCT");
        train.setDeBoardStation("Mumbai Central");
        train.setDays(new ArrayList<>(Arrays.asList("Mon", "Wed")));
        train.setFareClasses(new ArrayList<>(Arrays.asList("3A", "2A")));
        return train;
    }

    @Test
    public void favouriteIsAddedFoundAndRemovedApartFromRecentTrains() {
        Train rajdhani = train("12952", "Rajdhani");
        rajdhani.setAverageRating(4.5);
        TrainStore.getTrain(train("12002", "Shatabdi"));   // a recent search, not a favourite

        TrainStore.saveTrain(rajdhani);

        Train favourite = TrainStore.getTrainByNumber("12952");
        assertNotNull(favourite);
        assertEquals(Arrays.asList("Mon", "Wed"), favourite.getDays());
        assertEquals(Arrays.asList("3A", "2A"), favourite.getFareClasses());
        assertEquals(4.5, favourite.getAverageRating(), 0);
        assertNotNull(TrainStore.getTrainIdByNumber("12952"));
        assertNull(TrainStore.getTrainByNumber("12002"));
        assertEquals(1, TrainStore.getFavoriteTrains().size());
        assertEquals("12002", TrainStore.getSavedTrains().get(0).getTrainNumber());

        TrainStore.saveDivertedTrain(rajdhani);

        assertNull(TrainStore.getTrainByNumber("12952"));
        assertNull(TrainStore.getFavoriteTrains());
        assertEquals(1, TrainStore.getSavedTrains().size());
    }

    @Test
    public void recentSearchIsKeptOncePerPairAndDateAndRemoved() {
        Date date = new Date(1767225600000L);
        TrainStore.saveSearch("New Delhi - NDLS", "Agra Cantt - AGC", date);
        TrainStore.saveSearch("New Delhi - NDLS", "Agra Cantt - AGC", date);
        TrainStore.saveSearch("New Delhi - NDLS", "Agra Cantt - AGC", null);

        List<TrainBetween> searches = TrainStore.getRecentSearches();
        assertEquals(2, searches.size());

        TrainStore.deleteSearch("New Delhi - NDLS", "Agra Cantt - AGC", date);
        searches = TrainStore.getRecentSearches();
        assertEquals(1, searches.size());
        assertNull(searches.get(0).getSearchDate());
    }

    @Test
    public void schedulesComeBackInStopOrderAndReminderIsOnePerTrainAndDate() {
        List<Schedule> stops = new ArrayList<>();
        for (String code : new String[] {"NDLS", "KOTA", "BCT"}) {
            Schedule stop = new Schedule();
            stop.setDstCode(code);
            stop.setPlatform(code.length());
            stops.add(stop);
        }
        TrainStore.saveSchedules("12952", stops);
        List<Schedule> saved = TrainStore.getSchedules("12952");
        assertEquals("KOTA", saved.get(1).getDstCode());
        assertEquals(3, saved.get(2).getPlatform());

        TicketDateReminder reminder = new TicketDateReminder();
        reminder.setTrainNumber("12952");
        reminder.setTrainName("Rajdhani");
        reminder.setBookDate(new Date(1767225600000L));
        reminder.setReminderDate(new Date(1767225600000L));
        TrainStore.addReminder(reminder);
        TrainStore.addReminder(reminder);
        assertEquals(1, TrainStore.getReminders().size());

        TrainStore.removeReminder(reminder);
        assertNull(TrainStore.getReminders());
    }
}
