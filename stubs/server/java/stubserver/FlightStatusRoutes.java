package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

/**
 * Flight status (flight tracking and the status of a flight trip's legs): the flights of the
 * flights part's schedule (`data/flights/routes.csv`, airlines and the airport asset) on a day,
 * by flight number, route, route and airline, or departing from or landing at an airport around
 * an hour, and the tracking form's search of airlines and airports by code or name. Each flight's times are worked out from its schedule in its airports' time zones and
 * the delay the airline reports (`setDelay`); its status from the current time: scheduled before
 * it leaves, en route in the air, landed after.
 */
public final class FlightStatusRoutes {

    private static final Map<StubServer, FlightStatusRoutes> INSTANCES = new WeakHashMap<>();

    private final Map<String, String[]> airports = new LinkedHashMap<>();
    private final Map<String, String> airlines = new LinkedHashMap<>();
    private final List<FlightRoutes.Route> routes = new ArrayList<>();
    /** Minutes late of a flight on a day (airline + number + "|" + yyyyMMdd). */
    private final Map<String, Integer> delays = new LinkedHashMap<>();

    private FlightStatusRoutes() {
    }

    public static FlightStatusRoutes of(StubServer s) {
        synchronized (INSTANCES) {
            return INSTANCES.get(s);
        }
    }

    static void register(StubServer s) {
        FlightStatusRoutes status = new FlightStatusRoutes();
        try {
            for (String line : Files.readAllLines(Paths.get(FlightRoutes.AIRPORTS), StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) {
                    status.airports.put(line.split(",")[0], line.split(","));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String line : StubServer.data("flights/airlines.csv").split("\n")) {
            if (!line.isEmpty()) {
                status.airlines.put(line.split(",")[0], line.split(",")[1]);
            }
        }
        for (String line : StubServer.data("flights/routes.csv").split("\n")) {
            if (!line.isEmpty()) {
                status.routes.add(new FlightRoutes.Route(line.split(",")));
            }
        }
        synchronized (INSTANCES) {
            INSTANCES.put(s, status);
        }
        s.route(null, "/api/flights/track/", status::track);
        s.route(null, "/action/content/airlines", status::searchAirlines);
        s.route(null, "/action/content/airports", status::searchAirportsAndAirlines);
    }

    /** The airline reports a flight leaving on a day (yyyyMMdd, at its origin) this many minutes late. */
    public synchronized void setDelay(String airline, String number, String day, int minutes) {
        delays.put(airline + number + "|" + day, minutes);
    }

    private boolean matches(String code, String name, String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ENGLISH);
        return q.length() > 0 && (code.toLowerCase(Locale.ENGLISH).startsWith(q) || name.toLowerCase(Locale.ENGLISH).contains(q));
    }

    /** Airlines whose code starts with the value or whose name holds it. */
    private StubServer.Response searchAirlines(StubServer.Request r) throws JSONException {
        JSONArray found = new JSONArray();
        for (Map.Entry<String, String> a : airlines.entrySet()) {
            if (matches(a.getKey(), a.getValue(), r.param("value"))) {
                found.put(new JSONObject().put("c", a.getKey()).put("n", a.getValue()));
            }
        }
        return StubServer.Response.json(found);
    }

    /** Airlines, then airports (by code, name or city), that match the value. */
    private StubServer.Response searchAirportsAndAirlines(StubServer.Request r) throws JSONException {
        if (!"airportAirline".equals(r.param("searchFor"))) {
            return null;
        }
        JSONArray found = new JSONArray();
        for (Map.Entry<String, String> a : airlines.entrySet()) {
            if (matches(a.getKey(), a.getValue(), r.param("value"))) {
                found.put(new JSONObject().put("code", a.getKey()).put("name", a.getValue()).put("type", "AIRLINE"));
            }
        }
        for (String[] a : airports.values()) {
            if (matches(a[0], a[1] + " " + a[2], r.param("value"))) {
                found.put(new JSONObject().put("code", a[0]).put("name", a[1]).put("type", "AIRPORT").put("city", a[2]));
            }
        }
        return StubServer.Response.json(found);
    }

    private synchronized StubServer.Response track(StubServer.Request r) throws Exception {
        String kind = r.path.substring("/api/flights/track/".length());
        List<Object[]> found = new ArrayList<>();
        if (kind.equals("number") || kind.equals("route") || kind.equals("airline/route")) {
            if (r.param("departDt") == null) {
                return error("departDt is required");
            }
            for (FlightRoutes.Route route : routes) {
                boolean match = kind.equals("number")
                        ? route.airline.equals(r.param("airlineCode")) && route.number.equals(r.param("flightNo"))
                        : route.origin.equals(r.param("departAirportCode")) && route.destination.equals(r.param("arriveAirportCode"))
                        && (kind.equals("route") || route.airline.equals(r.param("airlineCode")));
                if (match) {
                    found.add(new Object[] {route, r.param("departDt")});
                }
            }
        } else if (kind.equals("takeOff") || kind.equals("landing")) {
            boolean takeOff = kind.equals("takeOff");
            String code = r.param(takeOff ? "departAirportCode" : "arrivalAirportCode");
            String day = r.param(takeOff ? "departDt" : "arriveDt");
            String hour = r.param(takeOff ? "departTime" : "arriveTime");
            String delta = r.param(takeOff ? "departTimeDelta" : "arriveTimeDelta");
            if (code == null || day == null || hour == null) {
                return error("airport, day and hour are required");
            }
            SimpleDateFormat days = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            int h = Integer.parseInt(hour);
            int d = delta == null ? 0 : Integer.parseInt(delta);
            for (FlightRoutes.Route route : routes) {
                if (!(takeOff ? route.origin : route.destination).equals(code)) {
                    continue;
                }
                // A flight landing on the day may have left the day before.
                for (int back = takeOff ? 0 : 1; back >= 0; back--) {
                    String leaves = days.format(FlightRoutes.addDays(days.parse(day), -back));
                    Date[] times = times(route, leaves);
                    Calendar at = Calendar.getInstance(zone(takeOff ? route.origin : route.destination));
                    at.setTime(takeOff ? times[0] : times[1]);
                    days.setTimeZone(at.getTimeZone());
                    boolean onDay = days.format(at.getTime()).equals(day);
                    days.setTimeZone(TimeZone.getDefault());
                    int atHour = at.get(Calendar.HOUR_OF_DAY);
                    if (onDay && atHour >= h - d && atHour <= h + d) {
                        found.add(new Object[] {route, leaves});
                    }
                }
            }
        } else {
            return null;
        }
        return StubServer.Response.json(statuses(found));
    }

    /** Scheduled departure and arrival of a flight leaving on a day (yyyyMMdd at its origin), then as expected. */
    private Date[] times(FlightRoutes.Route route, String day) throws ParseException {
        SimpleDateFormat at = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH);
        at.setTimeZone(zone(route.origin));
        Date departs = at.parse(day + route.departs);
        Date arrives = new Date(departs.getTime() + route.minutes * 60000L);
        long late = delays.getOrDefault(route.airline + route.number + "|" + day, 0) * 60000L;
        return new Date[] {departs, arrives, new Date(departs.getTime() + late), new Date(arrives.getTime() + late)};
    }

    private TimeZone zone(String airport) {
        String[] a = airports.get(airport);
        return TimeZone.getTimeZone(a == null ? "UTC" : a[4]);
    }

    private JSONObject statuses(List<Object[]> found) throws Exception {
        JSONArray statuses = new JSONArray();
        Map<String, JSONObject> airlineJson = new LinkedHashMap<>();
        Map<String, JSONObject> airportJson = new LinkedHashMap<>();
        Date now = new Date();
        for (Object[] f : found) {
            FlightRoutes.Route route = (FlightRoutes.Route) f[0];
            Date[] t = times(route, (String) f[1]);
            String status = now.before(t[2]) ? "S" : now.before(t[3]) ? "A" : "L";
            JSONObject times = new JSONObject()
                    .put("scheduledGateDeparture", time(t[0], route.origin))
                    .put("scheduledGateArrival", time(t[1], route.destination))
                    .put("estimatedGateDeparture", time(t[2], route.origin))
                    .put("estimatedGateArrival", time(t[3], route.destination));
            if (!status.equals("S")) {
                times.put("actualGateDeparture", time(t[2], route.origin));
            }
            if (status.equals("L")) {
                times.put("actualGateArrival", time(t[3], route.destination));
            }
            statuses.put(new JSONObject().put("flightNumber", route.number).put("carrierFsCode", route.airline)
                    .put("departureAirportFsCode", route.origin).put("arrivalAirportFsCode", route.destination)
                    .put("status", status).put("operationalTimes", times));
            airlineJson.put(route.airline, new JSONObject().put("fs", route.airline).put("iata", route.airline)
                    .put("name", airlines.getOrDefault(route.airline, route.airline)));
            for (String code : new String[] {route.origin, route.destination}) {
                String[] a = airports.get(code);
                if (a != null) {
                    airportJson.put(code, new JSONObject().put("fs", code).put("iata", code).put("name", a[1])
                            .put("city", a[2]).put("cityCode", code).put("countryCode", a[3])
                            .put("timeZoneRegionName", a[4]));
                }
            }
        }
        return new JSONObject().put("flightStatuses", statuses).put("appendix", new JSONObject()
                .put("airlines", new JSONArray(airlineJson.values())).put("airports", new JSONArray(airportJson.values())));
    }

    private JSONObject time(Date date, String airport) throws JSONException {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        local.setTimeZone(zone(airport));
        return new JSONObject().put("dateUtc", utc.format(date)).put("dateLocal", local.format(date));
    }

    private static StubServer.Response error(String message) throws JSONException {
        return StubServer.Response.json(400, new JSONObject().put("error", new JSONObject().put("errorMessage", message)));
    }
}
