package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server replacement's railway data set (stubs/server/data/train/*.csv: stations, trains,
 * schedules, fares per class, seats per train, class and quota) and what is computed from it: the
 * trains between two stations on a date, fares by distance, and availability as seats less the
 * bookings this server holds. Every train route reads it through {@link #get()}.
 */
public final class RailwayData {

    /** A row of a CSV file, by column name. */
    public static final class Row extends LinkedHashMap<String, String> {
        public String s(String key) {
            return get(key);
        }

        public int i(String key) {
            String v = get(key);
            return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
        }

        public double d(String key) {
            return Double.parseDouble(get(key));
        }
    }

    private static RailwayData instance;

    public final Map<String, Row> stations = new LinkedHashMap<>();
    public final Map<String, Row> trains = new LinkedHashMap<>();
    /** Stops of each train in order. */
    public final Map<String, List<Row>> schedules = new LinkedHashMap<>();
    public final Map<String, Row> fares = new LinkedHashMap<>();
    /** Seats by "train|class|quota". */
    public final Map<String, Integer> seats = new LinkedHashMap<>();
    /** Seats booked by "train|class|quota|ddMMyyyy". */
    public final Map<String, Integer> booked = new ConcurrentHashMap<>();

    /** A fresh data set with no bookings, for a server that starts. */
    static synchronized void reset() {
        instance = new RailwayData();
    }

    public static synchronized RailwayData get() {
        if (instance == null) {
            instance = new RailwayData();
        }
        return instance;
    }

    private RailwayData() {
        for (Row r : csv("stations.csv")) {
            stations.put(r.s("code"), r);
        }
        for (Row r : csv("trains.csv")) {
            trains.put(r.s("number"), r);
        }
        for (Row r : csv("schedules.csv")) {
            schedules.computeIfAbsent(r.s("train"), k -> new ArrayList<>()).add(r);
        }
        for (Row r : csv("fares.csv")) {
            fares.put(r.s("class"), r);
        }
        for (Row r : csv("seats.csv")) {
            seats.put(r.s("train") + "|" + r.s("class") + "|" + r.s("quota"), r.i("seats"));
        }
    }

    public static List<Row> csv(String name) {
        String[] lines = StubServer.data("train/" + name).split("\r?\n");
        String[] head = lines[0].split(",");
        List<Row> rows = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].trim().isEmpty()) {
                continue;
            }
            String[] cells = lines[i].split(",", -1);
            Row row = new Row();
            for (int c = 0; c < head.length; c++) {
                row.put(head[c], c < cells.length ? cells[c] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /** The stop of a train at a station, or null. */
    public Row stop(String train, String station) {
        for (Row r : schedules.getOrDefault(train, new ArrayList<>())) {
            if (r.s("station").equalsIgnoreCase(station)) {
                return r;
            }
        }
        return null;
    }

    /** Whether the train leaves its first station on this date (days: Monday first). */
    public boolean runsFromOrigin(String train, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int index = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return trains.get(train).s("days").charAt(index) == '1';
    }

    /** The date the train left its first station, for a departure on date from the stop. */
    public Date originDate(Row stop, Date date) {
        return addDays(date, -(stop.i("day") - 1));
    }

    /** The trains that stop at origin and later at destination, running on the date (if given). */
    public List<String> trainsBetween(String origin, String destination, Date date) {
        List<String> list = new ArrayList<>();
        for (String train : trains.keySet()) {
            Row from = stop(train, origin);
            Row to = stop(train, destination);
            if (from == null || to == null || from.i("stop") >= to.i("stop") || from.s("depart").isEmpty()) {
                continue;
            }
            if (date == null || runsFromOrigin(train, originDate(from, date))) {
                list.add(train);
            }
        }
        return list;
    }

    public int distance(String train, String origin, String destination) {
        return stop(train, destination).i("distance") - stop(train, origin).i("distance");
    }

    /** Fare parts for a class over a distance: baseFare, reservation, superfast, tatkal, catering. */
    public Map<String, Integer> fare(String train, String cls, int km, String quota) {
        Row f = fares.get(cls);
        Map<String, Integer> fare = new LinkedHashMap<>();
        int base = (int) Math.max(f.i("minFare"), Math.round(km * f.d("perKm")));
        fare.put("baseFare", base);
        fare.put("reservation", f.i("reservation"));
        boolean superfast = !"P".equals(trains.get(train).s("type"));
        fare.put("superfast", superfast ? f.i("superfast") : 0);
        int tatkal = 0;
        if ("TQ".equalsIgnoreCase(quota) && f.i("tatkalPct") > 0) {
            tatkal = Math.min(f.i("tatkalMax"), Math.max(f.i("tatkalMin"), base * f.i("tatkalPct") / 100));
        }
        fare.put("tatkal", tatkal);
        String type = trains.get(train).s("type");
        fare.put("catering", "RAJ".equals(type) || "SHT".equals(type) ? f.i("catering") : 0);
        fare.put("gst", "SL".equals(cls) || "2S".equals(cls) ? 0 : (int) Math.round(base * 0.05));
        int total = 0;
        for (int v : fare.values()) {
            total += v;
        }
        fare.put("total", total);
        return fare;
    }

    /** Seats of a train, class and quota less those booked for the date ("ddMMyyyy"); below 0 is a waiting list. */
    public int free(String train, String cls, String quota, String date) {
        Integer total = seats.get(train + "|" + cls + "|" + quota);
        if (total == null) {
            return Integer.MIN_VALUE;
        }
        return total - booked.getOrDefault(train + "|" + cls + "|" + quota + "|" + date, 0);
    }

    /** Books seats (the waiting list when none are left); returns the seats free before. */
    public synchronized int book(String train, String cls, String quota, String date, int count) {
        int free = free(train, cls, quota, date);
        booked.merge(train + "|" + cls + "|" + quota + "|" + date, count, Integer::sum);
        return free;
    }

    /** The availability text the railway shows: "AVAILABLE-0042", or "GNWL12/WL10" on a waiting list. */
    public String status(int free, String quota) {
        if (free == Integer.MIN_VALUE) {
            return "NOT AVAILABLE";
        }
        if (free > 0) {
            return String.format("AVAILABLE-%04d", free);
        }
        int wl = 1 - free;
        return quota.toUpperCase() + "WL" + (wl + 2) + "/WL" + wl;
    }

    /** The chance of confirmation in percent: sure while seats are left, falling with the waiting list. */
    public static double prediction(int free) {
        return free > 0 ? 100 : Math.max(5, 95 - 6 * (1 - free));
    }

    public static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }
}
