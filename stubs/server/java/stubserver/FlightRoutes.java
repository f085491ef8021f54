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
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The flight paths: airport search (over the app's own airport list, the asset it seeds its
 * database from), the cheapest fare of each day of a route (fare graphs and the fare calendar),
 * the upcoming holidays of the calendar and the help center's questions. Fares are worked out
 * from the routes' base fares, the days left before departure and the day of the week.
 */
final class FlightRoutes {

    static final String AIRPORTS = "src/main/assets/jalrono_airport_detail.csv";

    /** One scheduled flight of a route: code, departure time, minutes in the air and base fare. */
    static final class Route {
        final String origin;
        final String destination;
        final String airline;
        final String number;
        final int baseFare;

        Route(String[] f) {
            origin = f[0];
            destination = f[1];
            airline = f[2];
            number = f[3];
            baseFare = Integer.parseInt(f[6]);
        }
    }

    private final List<String[]> airports = new ArrayList<>();
    private final Map<String, String> airlines = new LinkedHashMap<>();
    private final List<Route> routes = new ArrayList<>();

    private FlightRoutes() {
    }

    static void register(StubServer s) {
        FlightRoutes flights = new FlightRoutes();
        try {
            for (String line : Files.readAllLines(Paths.get(AIRPORTS), StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) {
                    flights.airports.add(line.split(","));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String line : StubServer.data("flights/airlines.csv").split("\n")) {
            if (!line.isEmpty()) {
                flights.airlines.put(line.split(",")[0], line.split(",")[1]);
            }
        }
        for (String line : StubServer.data("flights/routes.csv").split("\n")) {
            if (!line.isEmpty()) {
                flights.routes.add(new Route(line.split(",")));
            }
        }
        s.route(null, "/api/flights/locations/search", flights::searchAirports);
        s.route(null, "/api/v2/graphs/data/", flights::fareGraph);
        s.route(null, "/api/v2/utilities/calendar/events/upcoming", r -> flights.holidays());
        s.route(null, "/api/v2/help", flights::help);
    }

    /** Airports whose code starts with the query, or whose city or name contains it. */
    private StubServer.Response searchAirports(StubServer.Request r) throws JSONException {
        String q = r.param("q") == null ? "" : r.param("q").trim().toLowerCase(Locale.ENGLISH);
        JSONArray found = new JSONArray();
        for (String[] a : airports) {
            if (!q.isEmpty() && (a[0].toLowerCase(Locale.ENGLISH).startsWith(q)
                    || a[1].toLowerCase(Locale.ENGLISH).contains(q) || a[2].toLowerCase(Locale.ENGLISH).contains(q))) {
                found.put(new JSONObject().put("c", a[0]).put("n", a[2] + " - " + a[1]));
            }
        }
        return StubServer.Response.json(new JSONObject().put("r", found));
    }

    /** The fare of a flight on a day: dearer in the last month before departure and at weekends. */
    static int fare(Route route, Date day, Date today) {
        long daysAhead = Math.max(0, (day.getTime() - today.getTime()) / 86400000L);
        double fare = route.baseFare * (1 + 0.5 * Math.max(0, 30 - daysAhead) / 30.0);
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        if (weekday == Calendar.FRIDAY || weekday == Calendar.SUNDAY) {
            fare *= 1.1;
        }
        return (int) Math.round(fare / 10) * 10;
    }

    /**
     * /new: the cheapest fare of each day from startDate to endDate (ddMMyyyy) from origin to
     * destination; /return: the same for the way back, from the outbound date on.
     */
    private StubServer.Response fareGraph(StubServer.Request r) throws Exception {
        boolean returning = r.path.endsWith("/return");
        if (!returning && !r.path.endsWith("/new")) {
            return null;
        }
        String from = returning ? r.param("destination") : r.param("origin");
        String to = returning ? r.param("origin") : r.param("destination");
        SimpleDateFormat in = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        SimpleDateFormat out = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Date today = startOfDay(new Date());
        Date start = r.param("startDate") != null ? in.parse(r.param("startDate")) : today;
        Date end = r.param("endDate") != null ? in.parse(r.param("endDate")) : addDays(start, 60);
        if (returning && r.param("outboundDate") != null && in.parse(r.param("outboundDate")).after(start)) {
            start = in.parse(r.param("outboundDate"));
        }
        JSONArray results = new JSONArray();
        List<Integer> fares = new ArrayList<>();
        for (Date day = start.before(today) ? today : start; !day.after(end); day = addDays(day, 1)) {
            Route cheapest = null;
            int cheapestFare = 0;
            for (Route route : routes) {
                if (route.origin.equals(from) && route.destination.equals(to)
                        && (cheapest == null || fare(route, day, today) < cheapestFare)) {
                    cheapest = route;
                    cheapestFare = fare(route, day, today);
                }
            }
            if (cheapest != null) {
                fares.add(cheapestFare);
                results.put(new JSONObject().put("date", out.format(day)).put("fare", cheapestFare)
                        .put("airline", airlines.get(cheapest.airline)).put("airlineCode", cheapest.airline));
            }
        }
        if (fares.isEmpty()) {
            return StubServer.Response.json(new JSONObject().put("data", new JSONObject()));
        }
        Collections.sort(fares);
        int low = fares.get(0);
        int third = fares.get(fares.size() / 3);
        int twoThirds = fares.get(fares.size() * 2 / 3);
        int high = fares.get(fares.size() - 1);
        JSONObject ranges = new JSONObject()
                .put("G", new JSONArray().put(String.valueOf(low)).put(String.valueOf(third)))
                .put("Y", new JSONArray().put(String.valueOf(third + 1)).put(String.valueOf(Math.max(third + 1, twoThirds))))
                .put("R", twoThirds < high ? new JSONArray().put(String.valueOf(twoThirds + 1)).put(String.valueOf(high)) : new JSONArray());
        JSONObject leg = new JSONObject().put("ranges", ranges).put("results", results);
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put(returning ? "returning" : "going", leg)));
    }

    /** The holidays of the coming twelve months. */
    private StubServer.Response holidays() throws JSONException, ParseException {
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date today = startOfDay(new Date());
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        JSONArray calendar = new JSONArray();
        for (int y = year; y <= year + 1; y++) {
            for (String line : StubServer.data("flights/events.csv").split("\n")) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] f = line.split(",");
                Date start = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(y + "-" + f[1]);
                int days = Integer.parseInt(f[2]);
                if (!start.before(today) && start.before(addDays(today, 365))) {
                    calendar.put(new JSONObject().put("name", f[0]).put("startDate", out.format(start))
                            .put("endDate", out.format(addDays(start, days - 1))).put("duration", days));
                }
            }
        }
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("calendar", calendar)));
    }

    /** The help center of a provider: its contacts and the question tree. */
    private StubServer.Response help(StubServer.Request r) throws JSONException {
        JSONObject help = new JSONObject(StubServer.data("flights/help.json"));
        JSONObject contact = help.getJSONObject("providers").optJSONObject(String.valueOf(r.param("providerId")));
        if (contact == null) {
            return StubServer.Response.json(404, new JSONObject().put("errors", new JSONArray()
                    .put(new JSONObject().put("code", 404).put("message", "No help for provider " + r.param("providerId")))));
        }
        JSONObject entry = new JSONObject().put("contactInfo", contact).put("questions", help.getJSONArray("questions"));
        return StubServer.Response.json(new JSONObject().put("data", new JSONArray().put(entry)));
    }

    static Date startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }
}
