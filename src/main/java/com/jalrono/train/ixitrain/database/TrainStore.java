package com.jalrono.train.ixitrain.database;

import android.content.Context;

import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainBetween;
import com.jalrono.train.ixitrain.ticketdate.model.TicketDateReminder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class which provides various methods to saving
 * and retrieving data from the database
 */
public final class TrainStore {

    /**
     * Shared DAO behind every static method; it stays null until init runs, so init must be called
     * before any other method. Each method opens the DAO, delegates one call and closes it in a
     * finally block, so the DAO is closed on both the normal and the exception path.
     */
    private static TrainDao database;

    /**
     * Always throws, so the store can't be duplicated through clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException(); 
    }

    /**
     * Initializes the dao object with the passed
     * context
     *
     * @param context the context in which the methods are called
     */
    public static synchronized void init(Context context) {
        // Only the first call creates the DAO; later calls keep it and ignore their context. Being
        // synchronized, two first calls can't both create one.
        if (database == null) {
            database = new TrainDao(context);
        }
    }

    /**
     * Adds the {@link Train} to the favourites.
     *
     * @param train the {@link Train} to be saved in the database.
     */
    public static void saveTrain(Train train) {
        // Exceptions are printed and swallowed, so the caller gets no signal that the save did not
        // happen.
        try {
            database.open();
            database.insertFavorite(train);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the delegated call threw.
            database.close();
        }
    }

    /**
     * Saves the train among the recently searched trains; returns null.
     */
    public static Train getTrain(Train train) {
        Train DBtrain = null;
        try {
            database.open();
            DBtrain = database.saveTrain(train);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return DBtrain;
    }

    /**
     * Saves the train among the recent running-status searches. As in saveTrain, any failure is
     * only printed and the caller is not told.
     */
    public static void updateTrain(Train train) {
        try {
            database.open();
            database.saveRunningStatus(train);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * To add to recent searches table inside the database.
     *
     * @param from the source station code
     * @param to   the destination station code
     * @param date the date of departure
     */
    public static void saveSearch(String from, String to, Date date) {
        try {
            database.open();
            database.saveTrainBetween(from, to, date);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Returns false both when the DAO reports false and when any step throws.
     */
    public static boolean addReminder(TicketDateReminder ticketDateReminder) {
        boolean reminderAdded = false;
        try {
            database.open();
            reminderAdded = database.saveReminder(ticketDateReminder);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return reminderAdded;
    }

    /**
     * Removes the train from the recently searched trains.
     *
     * @param train the {@link Train} to be removed
     */
    public static void saveCancelledTrain(Train train) {
        // Same open, delegate, close pattern; a failure here is only printed.
        try {
            database.open();
            database.deleteTrain(train);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }
    
    /**
     * Removes the train from the favourites.
     *
     * @param train the {@link Train} to be removed
     */
    public static void saveDivertedTrain(Train train) {
        try {
            database.open();
            database.deleteFavorite(train);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Removes the train from the recent running-status searches.
     *
     * @param train the {@link Train} to be removed
     */
    public static void deleteDivertedTrain(Train train) {
        try {
            database.open();
            database.deleteRunningStatus(train);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }
    
    /**
     * Delete a particular entry from the Recent Searches of the database.
     *
     * @param from the source station code
     * @param to   the destination station code
     * @param date the date of departure
     */
    public static void deleteSearch(String from, String to, Date date) {
        try {
            database.open();
            database.deleteTrainBetween(from, to, date);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * To delete the reminder from database.
     */
    public static void removeReminder(TicketDateReminder ticketDateReminder) {
        try {
            database.open();
            database.deleteReminder(ticketDateReminder);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Gets the entries of the Recent Searches from the database.
     *
     * @return an ArrayList of {@link TrainBetween} of recent searches on success.
     * <code>null</code> on failure
     */
    public static ArrayList<TrainBetween> getRecentSearches() {
        // Callers must handle null separately from an empty list, since null means a step threw.
        ArrayList<TrainBetween> trainBetweenStations = null;
        try {
            database.open();
            trainBetweenStations = database.getTrainBetweens();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return trainBetweenStations;
    }

    /**
     * Gets the recently searched trains from the database.
     *
     * @return an ArrayList of {@link Train}
     * on success. <code>null</code> on failure.
     */
    public static ArrayList<Train> getSavedTrains() {
        ArrayList<Train> trains = null;
        try {
            database.open();
            trains = database.getTrains();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return trains;
    }

    /**
     * Gets the favorite trains from the database.
     *
     * @return an ArrayList of {@link Train}
     * on success. <code>null</code> on failure.
     */
    public static ArrayList<Train> getFavoriteTrains() {
        ArrayList<Train> trains = null;
        try {
            database.open();
            trains = database.getFavorites();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return trains;
    }

    /**
     * Gets the recent running-status searches from the database.
     *
     * @return an ArrayList of {@link Train} object
     * on success. <code>null</code> on failure.
     */
    public static ArrayList<Train> getDivertedTrains() {
        ArrayList<Train> trains = null;
        try {
            database.open();
            trains = database.getRunningStatuses();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return trains;
    }

    /**
     * Returns null if any step throws, not an empty list.
     */
    public static ArrayList<TicketDateReminder> getReminders() {
        ArrayList<TicketDateReminder> ticketDateReminders = null;
        try {
            database.open();
            ticketDateReminders = database.getReminders();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return ticketDateReminders;
    }

    /**
     * Get the favourite train with this number.
     *
     * @param number train number whose information is requested
     * @return {@link Train} on success, <code>null</code> on failure.
     */
    public static Train getTrainByNumber(String number) {
        Train train = null;
        try {
            database.open();
            train = database.getFavorite(number);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return train;
    }

    /**
     * Save the schedules for a train.
     *
     * @param trainNumber train number for whom the schedule has to be saved.
     * @param list        list of {@link com.jalrono.train.ixitrain.model.Schedule }.
     */
    public static void saveSchedules(String trainNumber, List<Schedule> list) {
        // A failure while saving is printed and dropped, so callers can't tell whether the
        // schedules were stored.
        try {
            database.open();
            database.saveSchedules(trainNumber, list);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Get the schedule of a train.
     *
     * @param trainNumber train whose schedule is requested.
     * @return List of {@link com.jalrono.train.ixitrain.model.Schedule}, <code>null</code> on failure
     */
    public static List<Schedule> getSchedules(String trainNumber) {
        List<Schedule> schedules = null;
        try {
            database.open();
            schedules = database.getSchedules(trainNumber);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return schedules;
    }

    /**
     * Delete the schedules of a train.
     *
     * @param trainNumber whose schedule has to be deleted.
     */
    public static void deleteSchedules(String trainNumber) {
        try {
            database.open();
            database.deleteSchedules(trainNumber);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * The time the train was saved as a favourite; null when it is none or on failure.
     */
    public static Long getTrainIdByNumber(String number) {
        Long trainId = null;
        try {
            database.open();
            trainId = database.getFavoriteDate(number);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return trainId;
    }


}
