package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.WeakHashMap;

/**
 * The train bookings (PNRs) a running server holds, seeded from data/pnr/bookings.json over the
 * railway data set's trains; the booking part adds its bookings with {@link #add}. Each passenger
 * keeps the place in the queue for the train, class, quota and date that booking gave it: within the
 * seats it is confirmed (coach and berth follow from the place), beyond them on the waiting list. A
 * cancelled booking moves the later ones up. It also holds the delays the railway reports.
 */
public final class PnrStore {

    /** One PNR. */
    public static final class Booking {
        public final String pnr;
        public final String train;
        public final String from;
        public final String to;
        /** Where the journey was booked from, its fare's start; {@link #from} is where the passengers board. */
        public final String journeyFrom;
        public final String cls;
        public final String quota;
        /** The departure date from {@link #from}, "ddMMyyyy". */
        public final String date;
        public final List<String> passengers;
        public final String owner;
        final int placeBefore;
        boolean cancelled;

        Booking(String pnr, String train, String journeyFrom, String from, String to, String cls, String quota, String date,
                List<String> passengers, String owner, int placeBefore) {
            this.pnr = pnr;
            this.train = train;
            this.journeyFrom = journeyFrom;
            this.from = from;
            this.to = to;
            this.cls = cls;
            this.quota = quota;
            this.date = date;
            this.passengers = passengers;
            this.owner = owner;
            this.placeBefore = placeBefore;
        }

        String key() {
            return train + "|" + cls + "|" + quota + "|" + date;
        }
    }

    private static final Map<StubServer, PnrStore> INSTANCES = new WeakHashMap<>();

    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final Map<String, Integer> taken = new LinkedHashMap<>();
    private final Map<String, Integer> delays = new LinkedHashMap<>();
    private final Random random = new Random();

    /** The store of a running server. */
    public static PnrStore of(StubServer s) {
        synchronized (INSTANCES) {
            return INSTANCES.get(s);
        }
    }

    static PnrStore create(StubServer s) {
        PnrStore store = new PnrStore();
        try {
            JSONArray seed = new JSONArray(StubServer.data("pnr/bookings.json"));
            for (int i = 0; i < seed.length(); i++) {
                JSONObject b = seed.getJSONObject(i);
                List<String> names = new ArrayList<>();
                for (int j = 0; j < b.getJSONArray("passengers").length(); j++) {
                    names.add(b.getJSONArray("passengers").getString(j));
                }
                Date date = store.nextRunning(b.getString("train"), b.getString("from"),
                        RailwayData.addDays(new Date(), b.getInt("inDays")));
                store.add(b.getString("pnr"), b.getString("train"), b.getString("from"), b.getString("from"), b.getString("to"),
                        b.getString("class"), b.getString("quota"), date, names, b.optString("owner", null));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (INSTANCES) {
            INSTANCES.put(s, store);
        }
        return store;
    }

    /** Books a journey; returns the booking with its new PNR. */
    public synchronized Booking add(String train, String from, String to, String cls, String quota, Date date,
                                    List<String> passengers, String owner) {
        return add(train, from, from, to, cls, quota, date, passengers, owner);
    }

    /** Books a journey from journeyFrom whose passengers board at a later stop, from (on date). */
    public synchronized Booking add(String train, String journeyFrom, String from, String to, String cls, String quota,
                                    Date date, List<String> passengers, String owner) {
        String pnr;
        do {
            pnr = String.valueOf(1_000_000_000L + (long) (random.nextDouble() * 8_999_999_999L));
        } while (bookings.containsKey(pnr));
        return add(pnr, train, journeyFrom, from, to, cls, quota, date, passengers, owner);
    }

    private Booking add(String pnr, String train, String journeyFrom, String from, String to, String cls, String quota,
                        Date date, List<String> passengers, String owner) {
        String day = format(date, "ddMMyyyy");
        String key = train + "|" + cls + "|" + quota + "|" + day;
        int before = taken.getOrDefault(key, 0);
        taken.put(key, before + passengers.size());
        Booking booking = new Booking(pnr, train, journeyFrom, from, to, cls, quota, day, passengers, owner, before);
        bookings.put(pnr, booking);
        return booking;
    }

    public synchronized Booking find(String pnr) {
        Booking booking = bookings.get(pnr);
        return booking == null || booking.cancelled ? null : booking;
    }

    /** Cancels a booking: the passengers after it in the queue move up. */
    public synchronized void cancel(String pnr) {
        bookings.get(pnr).cancelled = true;
    }

    /** The bookings of an account (its email). */
    public synchronized List<Booking> ownedBy(String owner) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookings.values()) {
            if (!b.cancelled && owner != null && owner.equalsIgnoreCase(b.owner)) {
                list.add(b);
            }
        }
        return list;
    }

    /** The railway reports a train (leaving its first station on the date, "ddMMyyyy") running late. */
    public synchronized void setDelay(String train, String originDate, int minutes) {
        delays.put(train + "|" + originDate, minutes);
    }

    synchronized int delay(String train, String originDate) {
        return delays.getOrDefault(train + "|" + originDate, 0);
    }

    /** The passenger's place in the queue: its place at booking, less the cancelled places before it. */
    synchronized int place(Booking booking, int passenger) {
        int place = booking.placeBefore + passenger + 1;
        for (Booking other : bookings.values()) {
            if (other.cancelled && other.key().equals(booking.key()) && other.placeBefore < booking.placeBefore) {
                place -= other.passengers.size();
            }
        }
        return place;
    }

    /** The first date from date on which the train leaves the station. */
    Date nextRunning(String train, String station, Date date) {
        RailwayData data = RailwayData.get();
        RailwayData.Row stop = data.stop(train, station);
        while (!data.runsFromOrigin(train, data.originDate(stop, date))) {
            date = RailwayData.addDays(date, 1);
        }
        return date;
    }

    /** The time of a stop: on the journey's origin date plus its day, at "HH:mm". */
    static Date at(Date originDate, int day, String time) {
        Calendar c = Calendar.getInstance();
        c.setTime(RailwayData.addDays(originDate, day - 1));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The date and clock time of a time {@link #at} gives, in India's zone: the railway's times are India's. */
    static Date inIndia(Date time) {
        Calendar local = Calendar.getInstance();
        local.setTime(time);
        Calendar india = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        india.clear();
        india.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE),
                local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE));
        return india.getTime();
    }

    static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }
}
