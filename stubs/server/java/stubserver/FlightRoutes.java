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
        final String departs;
        final int minutes;
        final int baseFare;

        Route(String[] f) {
            origin = f[0];
            destination = f[1];
            airline = f[2];
            number = f[3];
            departs = f[4].replace(":", "");
            minutes = Integer.parseInt(f[5]);
            baseFare = Integer.parseInt(f[6]);
        }
    }

    private final List<String[]> airports = new ArrayList<>();
    private final Map<String, String> airlines = new LinkedHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final List<String[]> providers = new ArrayList<>();
    /** Each airport's latitude and longitude, by code. */
    private final Map<String, double[]> positions = new LinkedHashMap<>();
    /** The searches made, by token: their query and the number of polls so far. */
    private final Map<String, Map<String, String>> searches = new LinkedHashMap<>();
    private final Map<String, Integer> polls = new LinkedHashMap<>();
    /** The bookings made: the itinerary posted, at the fare it was booked for, and its payment. */
    private final Map<String, JSONObject> bookings = new LinkedHashMap<>();
    private StubServer server;
    /** Seats sold of each flight on each day (key@ddMMyyyy): every seat sold makes the next 5% dearer. */
    private final Map<String, Integer> sold = new LinkedHashMap<>();

    private FlightRoutes() {
    }

    static void register(StubServer s) {
        FlightRoutes flights = new FlightRoutes();
        flights.server = s;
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
        for (String line : StubServer.data("flights/positions.csv").split("\n")) {
            if (!line.isEmpty()) {
                String[] f = line.split(",");
                flights.positions.put(f[0], new double[] {Double.parseDouble(f[1]), Double.parseDouble(f[2])});
            }
        }
        for (String line : StubServer.data("flights/providers.csv").split("\n")) {
            if (!line.isEmpty()) {
                flights.providers.add(line.split(",", -1));
            }
        }
        s.route(null, "/api/flights/locations/search", flights::searchAirports);
        s.route(null, "/api/flights/locations/nearby", flights::nearbyAirports);
        s.route(null, "/api/flights/search/poll/", flights::poll);
        s.route(null, "/api/flights/search", flights::search);
        s.route(null, "/action/content", flights::content);
        s.route(null, "/action/content/city", flights::airportCity);
        s.route(null, "/api/flights/itinerary", flights::itinerary);
        s.route(null, "/api/flights/payment/", flights::paymentPage);
        s.route(null, "/api/flights/retrieve/", flights::retrieve);
        s.route(null, "/api/flights/cancelInfo/", flights::cancelInfo);
        s.route(null, "/api/flights/cancel", flights::cancel);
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

    /**
     * The airport picker's lists: airports whose code starts with the value or whose city or name
     * contains it (airportSuggestions), or the airports with the most flights, from the boarding
     * airport when one is given (popularAirport).
     */
    private StubServer.Response airportCity(StubServer.Request r) throws JSONException {
        List<String[]> found = new ArrayList<>();
        if ("airportSuggestions".equals(r.param("searchFor"))) {
            String q = r.param("value") == null ? "" : r.param("value").trim().toLowerCase(Locale.ENGLISH);
            for (String[] a : airports) {
                if (!q.isEmpty() && (a[0].toLowerCase(Locale.ENGLISH).startsWith(q)
                        || a[1].toLowerCase(Locale.ENGLISH).contains(q) || a[2].toLowerCase(Locale.ENGLISH).contains(q))) {
                    found.add(a);
                }
            }
        } else if ("popularAirport".equals(r.param("searchFor"))) {
            String from = r.param("boardingStation");
            Map<String, Integer> flights = new LinkedHashMap<>();
            for (Route route : routes) {
                if (from == null || from.equals(route.origin)) {
                    flights.merge(route.destination, 1, Integer::sum);
                }
                if (from == null) {
                    flights.merge(route.origin, 1, Integer::sum);
                }
            }
            List<Map.Entry<String, Integer>> ranked = new ArrayList<>(flights.entrySet());
            ranked.sort((x, y) -> y.getValue() - x.getValue());
            for (Map.Entry<String, Integer> e : ranked) {
                if (airport(e.getKey()) != null) {
                    found.add(airport(e.getKey()));
                }
            }
        } else {
            return null;
        }
        JSONArray data = new JSONArray();
        for (String[] a : found) {
            data.put(new JSONObject().put("airportCode", a[0]).put("airportName", a[1]).put("cityName", a[2])
                    .put("countryName", a[3]));
        }
        return StubServer.Response.json(new JSONObject().put("data", data));
    }

    /** The three airports nearest the place (lat, long), nearest first, those within 500 km. */
    private StubServer.Response nearbyAirports(StubServer.Request r) throws JSONException {
        double lat = Double.parseDouble(r.param("lat"));
        double lng = Double.parseDouble(r.param("long"));
        List<String[]> near = new ArrayList<>();
        for (String[] a : airports) {
            if (positions.containsKey(a[0]) && kilometres(lat, lng, positions.get(a[0])) <= 500) {
                near.add(a);
            }
        }
        near.sort((x, y) -> Double.compare(kilometres(lat, lng, positions.get(x[0])), kilometres(lat, lng, positions.get(y[0]))));
        JSONArray found = new JSONArray();
        for (String[] a : near.subList(0, Math.min(3, near.size()))) {
            found.put(new JSONObject().put("c", a[0]).put("n", a[2] + " - " + a[1]).put("cityName", a[2])
                    .put("countryCode", a[3]).put("timeZone", a[4]));
        }
        return StubServer.Response.json(new JSONObject().put("r", found));
    }

    /** Great-circle distance from the place to the position. */
    private static double kilometres(double lat, double lng, double[] position) {
        double dLat = Math.toRadians(position[0] - lat);
        double dLng = Math.toRadians(position[1] - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(position[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private String[] airport(String code) {
        for (String[] a : airports) {
            if (a[0].equals(code)) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject airportJson(String[] a) throws JSONException {
        return new JSONObject().put("iataCode", a[0]).put("airportName", a[1]).put("cityName", a[2]).put("timeZone", a[4]);
    }

    /** jsAirport and jsAirline: the airports or airlines of the given codes, by code. */
    private synchronized StubServer.Response content(StubServer.Request r) throws JSONException {
        if (!r.path.equals("/action/content") || r.param("codes") == null) {
            return null;
        }
        JSONObject found = new JSONObject();
        for (String code : r.param("codes").split(",")) {
            if ("jsAirport".equals(r.param("searchFor")) && airport(code) != null) {
                found.put(code, airportJson(airport(code)));
            } else if ("jsAirline".equals(r.param("searchFor")) && airlines.containsKey(code)) {
                found.put(code, new JSONObject().put("code", code).put("name", airlines.get(code))
                        .put("lowcost", !code.equals("AI") && !code.equals("UK")));
            }
        }
        return "jsAirport".equals(r.param("searchFor")) || "jsAirline".equals(r.param("searchFor")) ? StubServer.Response.json(found) : null;
    }

    /** A new search: its token, the providers to poll and the airports and airlines of the route. */
    private synchronized StubServer.Response search(StubServer.Request r) throws JSONException {
        String[] from = airport(r.param("origin"));
        String[] to = airport(r.param("destination"));
        if (!r.path.equals("/api/flights/search")) {
            return null;
        }
        if (from == null || to == null || r.param("leave") == null) {
            return StubServer.Response.json(400, new JSONObject().put("errors", new JSONArray()
                    .put(new JSONObject().put("code", 400).put("message", "Unknown airport or no date"))));
        }
        String token = "S" + (searches.size() + 1);
        searches.put(token, r.query);
        polls.put(token, 0);
        JSONObject providerJson = new JSONObject();
        for (String[] p : providers) {
            providerJson.put(p[0], new JSONObject().put("id", Integer.parseInt(p[0])).put("name", p[1]).put("phNO", p[2])
                    .put("pref", Integer.parseInt(p[3])).put("redirType", p[4]));
        }
        JSONObject airlineJson = new JSONObject();
        for (Map.Entry<String, String> a : airlines.entrySet()) {
            airlineJson.put(a.getKey(), new JSONObject().put("code", a.getKey()).put("name", a.getValue())
                    .put("ecl", "15 Kg").put("ehl", "7 Kg"));
        }
        return StubServer.Response.json(new JSONObject().put("searchToken", token)
                .put("isInternational", !from[3].equals("IN") || !to[3].equals("IN")).put("providers", providerJson)
                .put("airports", new JSONObject().put(from[0], airportJson(from)).put(to[0], airportJson(to)))
                .put("airlines", airlineJson));
    }

    /**
     * A poll of a search: each provider asked for answers once as many polls have been made as
     * its preference, with its fares of the flights of the route on the day (one way: outR, fares
     * by flight key; return: comR, fares grouped by outbound then inbound key).
     */
    private synchronized StubServer.Response poll(StubServer.Request r) throws Exception {
        String token = r.path.substring("/api/flights/search/poll/".length());
        Map<String, String> q = searches.get(token);
        if (q == null) {
            return StubServer.Response.json(404, new JSONObject().put("errors", new JSONArray()
                    .put(new JSONObject().put("code", 404).put("message", "No search " + token))));
        }
        int poll = polls.merge(token, 1, Integer::sum);
        SimpleDateFormat in = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        Date today = startOfDay(new Date());
        Date leave = in.parse(q.get("leave"));
        Date back = q.get("return") == null ? null : in.parse(q.get("return"));
        String ids = r.param("searchProviderIds") == null ? "" : r.param("searchProviderIds");
        JSONObject results = new JSONObject();
        JSONArray completed = new JSONArray();
        for (String[] p : providers) {
            if (!("," + ids + ",").contains("," + p[0] + ",") || Integer.parseInt(p[3]) > poll) {
                continue;
            }
            completed.put(Integer.parseInt(p[0]));
            int markup = Integer.parseInt(p[5]);
            JSONObject flights = new JSONObject();
            Map<String, Integer> outbound = legs(q.get("origin"), q.get("destination"), leave, today, markup, flights);
            if (back == null) {
                JSONObject fares = new JSONObject();
                for (Map.Entry<String, Integer> leg : outbound.entrySet()) {
                    fares.put(leg.getKey(), new JSONArray().put(fareJson(p, leg.getKey(), leg.getValue(), q)));
                }
                results.put(p[0], new JSONObject().put("outR", new JSONObject().put("flights", flights).put("fares", fares)));
            } else {
                Map<String, Integer> inbound = legs(q.get("destination"), q.get("origin"), back, today, markup, flights);
                JSONObject grouped = new JSONObject();
                for (Map.Entry<String, Integer> out : outbound.entrySet()) {
                    JSONObject byInbound = new JSONObject();
                    for (Map.Entry<String, Integer> ret : inbound.entrySet()) {
                        byInbound.put(ret.getKey(), fareJson(p, out.getKey() + "+" + ret.getKey(), out.getValue() + ret.getValue(), q));
                    }
                    grouped.put(out.getKey(), byInbound);
                }
                results.put(p[0], new JSONObject().put("comR", new JSONObject().put("flights", flights).put("groupedFares", grouped)));
            }
        }
        return StubServer.Response.json(new JSONObject().put("providers", completed).put("results", results));
    }

    /**
     * A booking: the fare is worked out again (the seats sold since the search make it dearer); a
     * total other than the one the app shows answers 5335 with both, and the booking stands at
     * the new fare; its seats are sold. Each booking gets a
     * transaction of the payment server and the page that pays it.
     */
    private synchronized StubServer.Response itinerary(StubServer.Request r) throws Exception {
        JSONObject it = new JSONObject(r.param("itineraryObject"));
        JSONObject req = it.getJSONObject("flightSearchRequest");
        String[] provider = null;
        for (String[] p : providers) {
            provider = p[0].equals(String.valueOf(it.optInt("providerId"))) ? p : provider;
        }
        Map<String, String> q = new LinkedHashMap<>();
        q.put("adults", req.optString("numberOfAdults", "1"));
        q.put("children", req.optString("numberOfChildren", "0"));
        q.put("infants", req.optString("numberOfInfants", "0"));
        Date today = startOfDay(new Date());
        String[] keys = it.optString("fareKey").split("\\+");
        JSONObject flights = new JSONObject();
        Integer fare = provider == null ? null : legs(req.getString("departAirportCode"), req.getString("arriveAirportCode"),
                new Date(Long.parseLong(req.getString("departDate"))), today, Integer.parseInt(provider[5]), flights).get(keys[0]);
        if (fare != null && keys.length == 2) {
            Integer back = legs(req.getString("arriveAirportCode"), req.getString("departAirportCode"),
                    new Date(Long.parseLong(req.getString("returnDate"))), today, Integer.parseInt(provider[5]), flights).get(keys[1]);
            fare = back == null ? null : fare + back;
        }
        if (fare == null || it.optJSONArray("paxList") == null || it.getJSONArray("paxList").length() == 0) {
            return StubServer.Response.json(new JSONObject().put("errors", new JSONObject()
                    .put("message", fare == null ? "This flight can no longer be booked" : "No travellers")));
        }
        int total = fareJson(provider, it.getString("fareKey"), fare, q).getInt("ttf");
        SimpleDateFormat days = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        int seats = Integer.parseInt(q.get("adults")) + Integer.parseInt(q.get("children"));
        sold.merge(keys[0] + "@" + days.format(new Date(Long.parseLong(req.getString("departDate")))), seats, Integer::sum);
        if (keys.length == 2) {
            sold.merge(keys[1] + "@" + days.format(new Date(Long.parseLong(req.getString("returnDate")))), seats, Integer::sum);
        }
        String bookingId = "FB" + (1001 + bookings.size());
        String txn = PaymentRoutes.of(server).createTransaction(total, bookingId, null, it.optString("email"), it.optString("mobile"));
        bookings.put(bookingId, it.put("bookedFare", total).put("transactionId", txn)
                .put("owner", AuthRoutes.of(server).emailOf(r)));
        JSONObject data = new JSONObject().put("bookingId", bookingId)
                .put("paymentLink", server.baseUrl() + "/api/flights/payment/" + bookingId)
                .put("returnUrl", server.baseUrl() + "/api/flights/payment/" + bookingId + "/done");
        if (total != it.optInt("totalFare")) {
            data.put("statusCode", 5335).put("currentFare", it.optInt("totalFare")).put("changedFare", total);
        }
        return StubServer.Response.json(new JSONObject().put("data", data));
    }

    /**
     * The payment page of a booking; its button pays by card (POST .../done): the payment server
     * is told the mode and asked whether the gateway charged it, and the page tells the app. A
     * paid booking becomes a trip of the account that booked it (trip sync lists it).
     */
    private synchronized StubServer.Response paymentPage(StubServer.Request r) throws JSONException {
        String bookingId = r.path.substring("/api/flights/payment/".length()).replace("/done", "");
        JSONObject booking = bookings.get(bookingId);
        if (booking == null) {
            return null;
        }
        if (r.path.endsWith("/done") && "POST".equals(r.method)) {
            return paid(bookingId, booking);
        }
        String script = "fetch('/api/flights/payment/" + bookingId + "/done',{method:'POST'}).then(function(r){return r.text();})"
                + ".then(function(t){flightEvents.paymentResponse(t);});";
        return new StubServer.Response(200, "text/html", "<html><body><p>Booking " + bookingId + ": \u20B9"
                + booking.getInt("bookedFare") + "</p><button onclick=\"" + script + "\">Pay</button></body></html>");
    }

    private StubServer.Response paid(String bookingId, JSONObject booking) throws JSONException {
        PaymentRoutes payments = PaymentRoutes.of(server);
        String txn = booking.getString("transactionId");
        boolean paid;
        synchronized (payments) {
            payments.paymentMode(new JSONObject().put("txnId", txn).put("paymentReference", "CARD-" + txn));
            paid = new JSONObject(payments.status(txn).body).getJSONObject("data").has("success");
        }
        if (paid && !booking.has("trip")) {
            booking.put("trip", trip(bookingId, booking));
            if (!booking.isNull("owner")) {
                PnrRoutes.of(server).keep(booking.getString("owner"), booking.getJSONObject("trip"));
            }
        }
        return StubServer.Response.json(new JSONObject().put("isPaymentFailed", !paid)
                .put("totalFare", booking.getInt("bookedFare")).put("bookingId", bookingId));
    }

    private Route route(String key) {
        for (Route route : routes) {
            if (key.equals(route.origin + "-" + route.destination + "-" + route.airline + route.number)) {
                return route;
            }
        }
        return null;
    }

    /** The trip of a paid booking, as trip sync hands it out: its flights on their days (times in the airports' zones) and travellers. */
    private JSONObject trip(String bookingId, JSONObject booking) throws JSONException {
        JSONObject req = booking.getJSONObject("flightSearchRequest");
        String[] provider = null;
        for (String[] p : providers) {
            provider = p[0].equals(String.valueOf(booking.optInt("providerId"))) ? p : provider;
        }
        String[] keys = booking.getString("fareKey").split("\\+");
        JSONArray segments = new JSONArray();
        for (int i = 0; i < keys.length; i++) {
            Route route = route(keys[i]);
            String[] from = airport(route.origin);
            String[] to = airport(route.destination);
            // The day the user picked (the device's zone), at the flight's time in the airport's zone.
            Calendar picked = Calendar.getInstance();
            picked.setTimeInMillis(Long.parseLong(req.getString(i == 0 ? "departDate" : "returnDate")));
            Calendar departs = Calendar.getInstance(java.util.TimeZone.getTimeZone(from[4]));
            departs.set(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DATE),
                    Integer.parseInt(route.departs.substring(0, 2)), Integer.parseInt(route.departs.substring(2)), 0);
            departs.set(Calendar.MILLISECOND, 0);
            segments.put(new JSONObject().put("segmentPNR", route.airline + bookingId.substring(2))
                    .put("origin", from[2]).put("departAirportCode", from[0]).put("departAirport", from[1]).put("departTimezone", from[4])
                    .put("destination", to[2]).put("arriveAirportCode", to[0]).put("arriveAirport", to[1]).put("arriveTimezone", to[4])
                    .put("airlineName", airlines.get(route.airline)).put("airlineCode", route.airline).put("flightNumber", route.number)
                    .put("aircraft", "320").put("bookingClass", booking.optString("flightClass"))
                    .put("scheduledDeparture", departs.getTimeInMillis())
                    .put("scheduledArrival", departs.getTimeInMillis() + route.minutes * 60000L));
        }
        JSONArray passengers = new JSONArray();
        JSONArray pax = booking.getJSONArray("paxList");
        for (int i = 0; i < pax.length(); i++) {
            JSONObject p = pax.getJSONObject(i);
            passengers.put(new JSONObject().put("name", p.optString("title") + " " + p.optString("firstName") + " " + p.optString("lastName"))
                    .put("seat", ""));
        }
        return new JSONObject().put("type", "FLIGHT").put("typeVersion", 1).put("pnr", bookingId).put("creationSrc", "IXIBOOK")
                .put("providerId", Integer.parseInt(provider[0])).put("providerName", provider[1]).put("providerPhoneNo", provider[2])
                .put("email", booking.optString("email")).put("userEmail", booking.opt("owner"))
                .put("firstName", pax.getJSONObject(0).optString("firstName")).put("lastName", pax.getJSONObject(0).optString("lastName"))
                .put("cancelled", false).put("tripStatus", "BOOKING_COMPLETE").put("segments", segments).put("passengers", passengers);
    }

    /** The paid booking of a request's trip-id (or tripId), or null. */
    private JSONObject paidBooking(String tripId) {
        JSONObject booking = tripId == null ? null : bookings.get(tripId);
        return booking != null && booking.has("trip") ? booking : null;
    }

    /** A booking as the provider holds it: its class, flights and each traveller's status on each flight. */
    private synchronized StubServer.Response retrieve(StubServer.Request r) throws JSONException {
        JSONObject booking = paidBooking(r.param("trip-id"));
        if (booking == null) {
            return StubServer.Response.json(404, new JSONObject().put("errors", new JSONObject().put("message", "No booking " + r.param("trip-id"))));
        }
        JSONObject trip = booking.getJSONObject("trip");
        String status = trip.getBoolean("cancelled") ? "CANCELLED" : "CONFIRMED";
        JSONArray segments = new JSONArray();
        JSONArray statuses = new JSONArray();
        for (int i = 0; i < trip.getJSONArray("segments").length(); i++) {
            JSONObject s = trip.getJSONArray("segments").getJSONObject(i);
            segments.put(new JSONObject().put("segmentIndex", i).put("departAirportCode", s.get("departAirportCode"))
                    .put("arriveAirportCode", s.get("arriveAirportCode")).put("airlineCode", s.get("airlineCode"))
                    .put("flightNumber", Integer.parseInt(s.getString("flightNumber"))));
            statuses.put(new JSONObject().put("segmentIndex", i).put("bookingStatus", status));
        }
        JSONArray paxInfo = new JSONArray();
        JSONArray pricing = new JSONArray();
        JSONArray pax = booking.getJSONArray("paxList");
        for (int i = 0; i < pax.length(); i++) {
            JSONObject p = pax.getJSONObject(i);
            paxInfo.put(new JSONObject().put("index", i).put("title", p.optString("title"))
                    .put("firstName", p.optString("firstName")).put("lastName", p.optString("lastName")));
            pricing.put(new JSONObject().put("paxInfoIndex", i).put("bookingInfoList", statuses));
        }
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("cabinType", booking.optString("flightClass"))
                .put("flights", new JSONObject().put("flightList", new JSONArray().put(new JSONObject()
                        .put("segments", new JSONObject().put("segmentList", segments)))))
                .put("paxInfoList", paxInfo).put("paxPricingInfoList", pricing)));
    }

    /** What a cancellation gives back: a refundable fare all but 500 a traveller, any other only its taxes. */
    private int refund(JSONObject booking) throws JSONException {
        int travellers = booking.getJSONArray("paxList").length();
        int total = booking.getInt("bookedFare");
        return booking.getString("fareKey").matches("[A-Z]{3}-[A-Z]{3}-(AI|UK).*") ? Math.max(0, total - 500 * travellers) : total * 18 / 100;
    }

    /** How a booking is cancelled: through the API, with the refund it would get. */
    private synchronized StubServer.Response cancelInfo(StubServer.Request r) throws JSONException {
        JSONObject booking = paidBooking(r.param("trip-id"));
        if (booking == null || booking.getJSONObject("trip").getBoolean("cancelled")) {
            return StubServer.Response.json(new JSONObject().put("errors", new JSONObject()
                    .put("message", booking == null ? "No booking " + r.param("trip-id") : "This booking is cancelled already")));
        }
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("cancelType", "API")
                .put("message", "Cancel booking " + r.param("trip-id") + "? \u20B9" + refund(booking) + " of \u20B9"
                        + booking.getInt("bookedFare") + " will be refunded.")));
    }

    /** Cancels a paid booking of the signed-in account: its trip says so and its seats are sold again. */
    private synchronized StubServer.Response cancel(StubServer.Request r) throws JSONException {
        if (!r.path.equals("/api/flights/cancel")) {
            return null;
        }
        JSONObject body = new JSONObject(r.body);
        JSONObject booking = paidBooking(body.optString("tripId"));
        String email = AuthRoutes.of(server).emailOf(r);
        if (booking == null || email == null || !email.equalsIgnoreCase(booking.optString("owner"))
                || booking.getJSONObject("trip").getBoolean("cancelled")) {
            return StubServer.Response.json(new JSONObject().put("errors", new JSONObject()
                    .put("message", booking == null || email == null || !email.equalsIgnoreCase(booking.optString("owner"))
                            ? "No booking " + body.optString("tripId") : "This booking is cancelled already")));
        }
        JSONObject req = booking.getJSONObject("flightSearchRequest");
        SimpleDateFormat days = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        String[] keys = booking.getString("fareKey").split("\\+");
        int seats = req.optInt("numberOfAdults", 1) + req.optInt("numberOfChildren", 0);
        for (int i = 0; i < keys.length; i++) {
            sold.merge(keys[i] + "@" + days.format(new Date(Long.parseLong(req.getString(i == 0 ? "departDate" : "returnDate")))), -seats, Integer::sum);
        }
        booking.getJSONObject("trip").put("cancelled", true).put("tripStatus", "CANCELLED").put("lastUpdate", System.currentTimeMillis());
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("refund", refund(booking))));
    }

    /** The flights of a route on a day, put in flights by key (schedule: stops|craft|departs|arrives|days later|duration|on board), with their fares. */
    private Map<String, Integer> legs(String from, String to, Date day, Date today, int markup, JSONObject flights) throws JSONException {
        Map<String, Integer> fares = new LinkedHashMap<>();
        for (Route route : routes) {
            if (route.origin.equals(from) && route.destination.equals(to)) {
                String key = from + "-" + to + "-" + route.airline + route.number;
                int departs = Integer.parseInt(route.departs.substring(0, 2)) * 60 + Integer.parseInt(route.departs.substring(2));
                int arrives = departs + route.minutes;
                flights.put(key, "0|320|" + route.departs + "|" + String.format(Locale.ENGLISH, "%02d%02d", arrives / 60 % 24, arrives % 60)
                        + "|" + arrives / 1440 + "|" + route.minutes / 60 + String.format(Locale.ENGLISH, "%02d", route.minutes % 60)
                        + "|" + (route.airline.equals("AI") || route.airline.equals("UK") ? "mwe" : "w"));
                int seats = sold.getOrDefault(key + "@" + new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(day), 0);
                fares.put(key, (int) Math.round(fare(route, day, today) * (100 + markup) * (1 + 0.05 * seats) / 1000.0) * 10);
            }
        }
        return fares;
    }

    /** A fare of a provider: 18% of it taxes, the rest base fare; the total for all travellers (infants a tenth); the cheaper, the better its score. */
    private static JSONObject fareJson(String[] provider, String fareKey, int fare, Map<String, String> q) throws JSONException {
        int taxes = fare * 18 / 100;
        int travellers = Integer.parseInt(q.getOrDefault("adults", "1")) + Integer.parseInt(q.getOrDefault("children", "0"));
        int total = fare * travellers + fare / 10 * Integer.parseInt(q.getOrDefault("infants", "0"));
        boolean fullService = fareKey.matches("[A-Z]{3}-[A-Z]{3}-(AI|UK).*");
        return new JSONObject().put("bf", fare - taxes).put("t", taxes).put("f", 0).put("d", 0).put("tf", fare).put("ttf", total)
                .put("e", 0).put("r", Math.round(10000000.0 / fare) / 100.0).put("rt", fullService ? "REFUNDABLE" : "NONREFUNDABLE").put("pk", provider[0] + ":" + fareKey);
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
        if (r.path.endsWith("/month")) {
            return monthGraph(r);
        } else if (!returning && !r.path.endsWith("/new")) {
            return null;
        }
        String from = returning ? r.param("destination") : r.param("origin");
        String to = returning ? r.param("origin") : r.param("destination");
        SimpleDateFormat in = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        SimpleDateFormat out = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Date today = startOfDay(new Date());
        // A date alone (the results' fare outlook) asks for the fortnight either side of it.
        Date around = r.param("date") != null ? in.parse(r.param("date")) : null;
        Date start = r.param("startDate") != null ? in.parse(r.param("startDate")) : around != null ? addDays(around, -15) : today;
        Date end = r.param("endDate") != null ? in.parse(r.param("endDate")) : addDays(around != null ? around : start, around != null ? 15 : 60);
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
        JSONObject leg = new JSONObject().put("ranges", bands(fares)).put("results", results)
                .put("startDate", out.format(start.before(today) ? today : start)).put("endDate", out.format(end));
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put(returning ? "returning" : "going", leg)));
    }

    /** The fare bands of a set of fares: the cheapest third green, the next yellow, the dearest red. */
    private static JSONObject bands(List<Integer> fares) throws JSONException {
        Collections.sort(fares);
        int low = fares.get(0);
        int third = fares.get(fares.size() / 3);
        int twoThirds = fares.get(fares.size() * 2 / 3);
        int high = fares.get(fares.size() - 1);
        return new JSONObject()
                .put("G", new JSONArray().put(String.valueOf(low)).put(String.valueOf(third)))
                .put("Y", new JSONArray().put(String.valueOf(third + 1)).put(String.valueOf(Math.max(third + 1, twoThirds))))
                .put("R", twoThirds < high ? new JSONArray().put(String.valueOf(twoThirds + 1)).put(String.valueOf(high)) : new JSONArray());
    }

    /** /month: the cheapest fare of each of the coming twelve months (by yyyyMM) from origin to destination, with their bands. */
    private StubServer.Response monthGraph(StubServer.Request r) throws JSONException {
        Date today = startOfDay(new Date());
        JSONObject months = new JSONObject();
        List<Integer> fares = new ArrayList<>();
        SimpleDateFormat month = new SimpleDateFormat("yyyyMM", Locale.ENGLISH);
        Calendar end = Calendar.getInstance();
        end.setTime(today);
        end.set(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.MONTH, 12);
        for (Date day = today; day.before(end.getTime()); day = addDays(day, 1)) {
            for (Route route : routes) {
                if (route.origin.equals(r.param("origin")) && route.destination.equals(r.param("destination"))
                        && fare(route, day, today) < months.optInt(month.format(day), Integer.MAX_VALUE)) {
                    months.put(month.format(day), fare(route, day, today));
                }
            }
        }
        for (java.util.Iterator<String> it = months.keys(); it.hasNext(); ) {
            fares.add(months.getInt(it.next()));
        }
        return StubServer.Response.json(new JSONObject().put("data", fares.isEmpty() ? new JSONObject()
                : new JSONObject().put("ranges", bands(fares)).put("months", months)));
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
