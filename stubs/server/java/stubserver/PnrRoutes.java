package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PNR and trip paths of the server replacement: PNR status and the confirmation prediction computed
 * from the bookings of {@link PnrStore} and the railway data set, the running delay at a station,
 * the SMS parser (a booking SMS names its PNR), a station's id (the trip detail's cover), and the trips of each signed-in account (trip sync:
 * pull and push).
 */
public final class PnrRoutes {

    private static final Map<String, String> COACH = Map.of("1A", "H", "2A", "A", "3A", "B", "3E", "M", "SL", "S",
            "CC", "C", "EC", "E", "2S", "D");
    private static final Map<String, Integer> PER_COACH = Map.of("1A", 24, "2A", 46, "3A", 64, "3E", 72, "SL", 72,
            "CC", 78, "EC", 56, "2S", 108);
    private static final Map<String, String[]> BERTHS = Map.of(
            "1A", new String[] {"LB", "UB"},
            "2A", new String[] {"LB", "UB", "LB", "UB", "SL", "SU"},
            "3A", new String[] {"LB", "MB", "UB", "LB", "MB", "UB", "SL", "SU"},
            "3E", new String[] {"LB", "MB", "UB", "LB", "MB", "UB", "SL", "SU"},
            "SL", new String[] {"LB", "MB", "UB", "LB", "MB", "UB", "SL", "SU"});
    private static final Pattern SMS_PNR = Pattern.compile("(?i)PNR\\D{0,5}(\\d{10})");

    private static final Map<StubServer, PnrRoutes> INSTANCES = new java.util.WeakHashMap<>();

    private final StubServer server;
    private final PnrStore store;
    /** Trips pushed by each account: email, then PNR, then the itinerary. */
    private final Map<String, Map<String, JSONObject>> trips = new LinkedHashMap<>();

    private PnrRoutes(StubServer server, PnrStore store) {
        this.server = server;
        this.store = store;
    }

    static void register(StubServer s) {
        PnrRoutes routes = new PnrRoutes(s, PnrStore.create(s));
        synchronized (INSTANCES) {
            INSTANCES.put(s, routes);
        }
        s.route(null, "/api/v2/pnr/", routes::pnr);
        s.route(null, "/api/v2/smsParser", routes::sms);
        s.route(null, "/rest/content/trip/sync", routes::sync);
        s.route(null, "/rest/content/namedentity/retrieveByStationCode/", r -> {
            RailwayData.Row st = RailwayData.get().stations.get(r.path.substring("/rest/content/namedentity/retrieveByStationCode/".length()));
            return st == null ? null : StubServer.Response.json(new JSONObject().put("_id", new JSONObject().put("$oid", st.s("code"))));
        });
    }

    static PnrRoutes of(StubServer s) {
        synchronized (INSTANCES) {
            return INSTANCES.get(s);
        }
    }

    /** A trip another part booked for the account (a paid flight): kept as a pushed one is, and changed in place later. */
    void keep(String email, JSONObject itinerary) throws JSONException {
        synchronized (trips) {
            trips.computeIfAbsent(email.toLowerCase(), k -> new LinkedHashMap<>())
                    .put(itinerary.getString("pnr"), itinerary.put("lastUpdate", System.currentTimeMillis()));
        }
    }

    private StubServer.Response pnr(StubServer.Request r) throws Exception {
        String[] p = r.path.substring("/api/v2/pnr/".length()).split("/");
        if ("status".equals(p[0]) && p.length == 2) {
            PnrStore.Booking booking = store.find(p[1]);
            return booking == null ? error(404, "The PNR " + p[1] + " was not found")
                    : StubServer.Response.json(new JSONObject().put("data", status(booking)));
        } else if ("prediction".equals(p[0])) {
            JSONArray items = new JSONObject(r.body).optJSONArray("items");
            if (items != null && items.length() > 0) {
                return StubServer.Response.json(new JSONObject().put("data", cellPredictions(items)));
            }
            JSONArray statuses = new JSONObject(r.body).getJSONArray("statuses");
            JSONArray data = new JSONArray();
            for (int i = 0; i < statuses.length(); i++) {
                Matcher wl = Pattern.compile("WL\\s*(\\d+)").matcher(statuses.getString(i));
                if (wl.find()) {
                    double chance = RailwayData.prediction(1 - Integer.parseInt(wl.group(1))) / 100;
                    data.put(new JSONObject().put("error", false).put("confirmationChance", chance)
                            .put("messageText", Math.round(chance * 100) + "%"));
                } else {
                    data.put(new JSONObject().put("error", true));
                }
            }
            return StubServer.Response.json(new JSONObject().put("data", data));
        } else if ("running".equals(p[0]) && p.length == 2) {
            RailwayData.Row stop = RailwayData.get().stop(p[1], r.param("station"));
            if (stop == null) {
                return error(404, "No running status");
            }
            Date origin = RailwayData.get().originDate(stop, PnrStore.at(parse(r.param("date")), 1, "00:00"));
            int delay = store.delay(p[1], PnrStore.format(origin, "ddMMyyyy"));
            return StubServer.Response.json(new JSONObject().put("data", new JSONObject()
                    .put("stationCode", stop.s("station")).put("delayInArrival", delay).put("delayInDeparture", delay)));
        }
        return null;
    }

    /**
     * Predictions for seat-availability cells (class, status, travel date): sure while seats are
     * left, else falling with the waiting list ("GNWL12/WL10" counts from its last number).
     */
    private static JSONArray cellPredictions(JSONArray items) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String status = item.getString("currentStatus");
            Matcher wl = Pattern.compile("WL\\s*(\\d+)\\s*$").matcher(status);
            double chance = status.contains("AVAILABLE") || status.contains("AVL") ? 1
                    : wl.find() ? RailwayData.prediction(1 - Integer.parseInt(wl.group(1))) / 100 : 0;
            Date date = TrainRoutes.parseDate(item.getString("travelDate").replaceAll("\\b(\\d)\\b", "0$1"));
            data.put(new JSONObject().put("error", chance == 0).put("confirmationChance", chance)
                    .put("messageText", Math.round(chance * 100) + "%").put("journeyClass", item.getString("bookingClass"))
                    .put("journeyDate", PnrStore.format(date, "dd-MM-yyyy")).put("currentStatus", status));
        }
        return data;
    }

    /** Reads the PNR a booking SMS names and answers with its trip. */
    private StubServer.Response sms(StubServer.Request r) throws Exception {
        Matcher m = SMS_PNR.matcher(new JSONObject(r.body).getString("sms"));
        JSONArray list = new JSONArray();
        if (m.find() && store.find(m.group(1)) != null) {
            JSONObject itinerary = trainItinerary(store.find(m.group(1)));
            list.put(new JSONObject().put("version", 1).put("itineraries", new JSONArray().put(itinerary)));
        }
        return StubServer.Response.json(new JSONObject().put("trips", list));
    }

    /**
     * GET: the account's trips changed since lastModifiedFrom; POST: keeps the trip's itineraries. The account's
     * train bookings are its trips as booked here (IXIBOOK), as its paid flights are.
     */
    private StubServer.Response sync(StubServer.Request r) throws Exception {
        String email = AuthRoutes.of(server).emailOf(r);
        if (email == null) {
            return error(401, "Please log in");
        }
        synchronized (trips) {
            Map<String, JSONObject> mine = trips.computeIfAbsent(email.toLowerCase(), k -> new LinkedHashMap<>());
            for (PnrStore.Booking booking : store.ownedBy(email)) {
                mine.putIfAbsent(booking.pnr, trainItinerary(booking).put("creationSrc", "IXIBOOK").put("lastUpdate", System.currentTimeMillis()));
            }
            if ("POST".equals(r.method)) {
                JSONObject trip = new JSONObject(r.body);
                JSONArray itineraries = trip.optJSONArray("itineraries");
                for (int i = 0; itineraries != null && i < itineraries.length(); i++) {
                    JSONObject itinerary = itineraries.getJSONObject(i);
                    JSONObject booked = mine.get(itinerary.getString("pnr"));
                    if (booked != null && "IXIBOOK".equals(booked.optString("creationSrc"))) {
                        // A trip booked here stays the server's (its cancellation, its schedule): the phone's copy only deletes it or not.
                        itinerary = booked.put("deleted", itinerary.optBoolean("deleted", booked.optBoolean("deleted")));
                    }
                    itinerary.put("lastUpdate", System.currentTimeMillis());
                    mine.put(itinerary.getString("pnr"), itinerary);
                }
                return StubServer.Response.json(new JSONObject().put("data", mine.size()));
            }
            long from = r.param("lastModifiedFrom") == null ? 0 : Long.parseLong(r.param("lastModifiedFrom"));
            boolean skipDeleted = "true".equals(r.param("skipDeleted"));
            String ids = r.param("tripIds") == null ? null : "," + r.param("tripIds") + ",";
            JSONArray list = new JSONArray();
            for (JSONObject itinerary : mine.values()) {
                if (itinerary.optLong("lastUpdate") > from && !(skipDeleted && itinerary.optBoolean("deleted"))
                        && (ids == null || ids.contains("," + itinerary.optString("pnr") + ","))) {
                    list.put(new JSONObject().put("version", 1).put("itineraries", new JSONArray().put(itinerary)));
                }
            }
            return StubServer.Response.json(new JSONObject().put("trips", list));
        }
    }

    /** The status of a booking as it stands now. */
    private JSONObject status(PnrStore.Booking b) throws JSONException, ParseException {
        RailwayData data = RailwayData.get();
        RailwayData.Row train = data.trains.get(b.train);
        RailwayData.Row from = data.stop(b.train, b.from);
        RailwayData.Row to = data.stop(b.train, b.to);
        RailwayData.Row origin = data.schedules.get(b.train).get(0);
        RailwayData.Row last = data.schedules.get(b.train).get(data.schedules.get(b.train).size() - 1);
        Date originDate = data.originDate(from, parse(b.date));
        Date board = PnrStore.inIndia(PnrStore.at(originDate, from.i("day"), from.s("depart")));
        Date deboard = PnrStore.inIndia(PnrStore.at(originDate, to.i("day"), to.s("arrive")));
        int fare = data.fare(b.train, b.cls, data.distance(b.train, b.journeyFrom, b.to), b.quota).get("total");
        boolean chart = System.currentTimeMillis() >= board.getTime() - 4 * 3600_000L;
        JSONObject json = new JSONObject()
                .put("pnr", b.pnr).put("trainNumber", b.train).put("trainName", train.s("name"))
                .put("departStationCode", origin.s("station")).put("departStationName", name(origin.s("station")))
                .put("arriveStationCode", last.s("station")).put("arriveStationName", name(last.s("station")))
                .put("boardingStationCode", b.from).put("boardingStationName", name(b.from))
                .put("deboardingStationCode", b.to).put("deboardingStationName", name(b.to))
                .put("boardingCity", data.stations.get(b.from).s("city"))
                .put("deboardingCity", data.stations.get(b.to).s("city"))
                .put("arriveCity", data.stations.get(last.s("station")).s("city"))
                .put("boardingStationHasWifi", Boolean.parseBoolean(data.stations.get(b.from).s("wifi")))
                .put("deboardingStationHasWifi", Boolean.parseBoolean(data.stations.get(b.to).s("wifi")))
                .put("scheduledBoardTime", board.getTime()).put("scheduledDeboardTime", deboard.getTime())
                .put("departPlatform", from.s("platform")).put("arrivePlatform", to.s("platform"))
                .put("fareClass", b.cls).put("quota", b.quota).put("fare", fare * b.passengers.size()).put("chartPrepared", chart)
                .put("cancellationCharge", new JSONObject().put("slabs", new JSONArray()
                        .put(new JSONObject().put("hoursBefore", 48).put("amount", cancellation(b.cls)))
                        .put(new JSONObject().put("hoursBefore", 12).put("amount", fare / 4))
                        .put(new JSONObject().put("hoursBefore", 4).put("amount", fare / 2))));
        Integer seats = data.seats.get(b.train + "|" + b.cls + "|" + b.quota);
        JSONArray passengers = new JSONArray();
        for (int i = 0; i < b.passengers.size(); i++) {
            int place = store.place(b, i);
            JSONObject pax = new JSONObject().put("name", b.passengers.get(i));
            if (seats != null && place <= seats) {
                int perCoach = PER_COACH.getOrDefault(b.cls, 72);
                int coach = 1 + (place - 1) / perCoach;
                int berth = (place - 1) % perCoach + 1;
                String[] types = BERTHS.get(b.cls);
                String type = types == null ? "" : types[(berth - 1) % types.length];
                String seat = COACH.getOrDefault(b.cls, "X") + coach + "/" + berth;
                pax.put("status", "CNF/" + seat + (type.isEmpty() ? "" : "/" + type)).put("seat", seat)
                        .put("seatType", type).put("coachPosition", String.valueOf(coach + 2));
            } else {
                pax.put("status", "WL " + (place - (seats == null ? 0 : seats))).put("seat", "");
            }
            passengers.put(pax);
        }
        return json.put("passengers", passengers);
    }

    /** A booking as a trip itinerary of the sync format. */
    private JSONObject trainItinerary(PnrStore.Booking b) throws JSONException, ParseException {
        JSONObject s = status(b);
        JSONObject itinerary = new JSONObject().put("type", "TRAIN").put("typeVersion", 1).put("deleted", false)
                .put("scheduleUpdated", true).put("creationSrc", "APP");
        for (String key : new String[] {"pnr", "trainNumber", "trainName", "departStationName", "departStationCode",
                "boardingStationName", "boardingStationCode", "arriveStationName", "arriveStationCode",
                "deboardingStationName", "deboardingStationCode", "scheduledBoardTime", "scheduledDeboardTime", "fare",
                "fareClass", "chartPrepared", "passengers"}) {
            itinerary.put(key, s.get(key));
        }
        return itinerary;
    }

    private static int cancellation(String cls) {
        return "1A".equals(cls) || "EC".equals(cls) ? 240 : "2A".equals(cls) ? 200 : "SL".equals(cls) ? 120 : 180;
    }

    private static String name(String code) {
        return RailwayData.get().stations.get(code).s("name");
    }

    private static Date parse(String ddMMyyyy) throws ParseException {
        return new java.text.SimpleDateFormat("ddMMyyyy").parse(ddMMyyyy);
    }

    private static StubServer.Response error(int status, String message) throws JSONException {
        return StubServer.Response.json(status, new JSONObject().put("errors",
                new JSONArray().put(new JSONObject().put("code", status).put("message", message))));
    }
}
