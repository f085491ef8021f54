package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The bus paths: city autocomplete, search and polling of the buses on a route and date, seat maps,
 * seat blocks (held for seven minutes), payment modes, cashback coupons, the payment page, bookings,
 * their cancellation details and cancellation. Answers are computed from data/bus (cities,
 * providers and operators, routes with their buses, departure times and fares, seat layouts,
 * coupons, payment modes) and from the blocks and bookings kept here. A payment is received only
 * when a test calls {@link #pay(String)}, the way the gateway would confirm it.
 */
public final class BusRoutes {

    static final long HOLD_MILLIS = TimeUnit.MINUTES.toMillis(7);
    private static final int MAX_SEATS = 6;
    private static final Map<StubServer, BusRoutes> INSTANCES = new WeakHashMap<>();

    private final JSONArray cities;
    private final JSONObject operators;
    private final JSONArray routes;
    private final JSONObject layouts;
    private final JSONArray coupons;
    private final JSONArray paymentModes;
    private final StubServer server;
    private final Map<String, JSONObject> searches = new LinkedHashMap<>();
    private final List<JSONObject> bookings = new ArrayList<>();
    private long clockOffset;

    private BusRoutes(StubServer server) throws JSONException {
        this.server = server;
        cities = new JSONArray(StubServer.data("bus/cities.json"));
        operators = new JSONObject(StubServer.data("bus/operators.json"));
        routes = new JSONArray(StubServer.data("bus/routes.json"));
        layouts = new JSONObject(StubServer.data("bus/layouts.json"));
        coupons = new JSONArray(StubServer.data("bus/coupons.json"));
        paymentModes = new JSONArray(StubServer.data("bus/payment_modes.json"));
    }

    static void register(StubServer s) {
        try {
            BusRoutes b = new BusRoutes(s);
            synchronized (INSTANCES) {
                INSTANCES.put(s, b);
            }
            s.route(null, "/action/content/city", r -> "buscity".equals(r.param("searchFor")) ? b.cities(r) : null);
            s.route(null, "/api/v2/buses/", b::buses);
            s.route(null, "/bus/v1/popular-stations", r -> b.popularStations());
            s.route(null, "/api/v1/suggest/bus-station", b::suggestStations);
            s.route(null, "/api/v2/payment/", b::payment);
            s.route(null, "/api/v2/cashback/coupons", r -> "bus".equals(r.param("type")) || r.path.endsWith("/apply") ? b.coupons(r) : null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bus state of a running server. */
    public static BusRoutes of(StubServer s) {
        synchronized (INSTANCES) {
            return INSTANCES.get(s);
        }
    }

    /** The gateway confirms the payment of a blocked booking: the ticket is booked. */
    public synchronized void pay(String ixiTransactionId) throws JSONException {
        JSONObject booking = booking(ixiTransactionId);
        if (booking != null && "BLOCKED".equals(booking.getString("bookingStatus")) && held(booking)) {
            booking.put("paymentStatus", "SUCCESSFUL").put("bookingStatus", "BOOKED");
            booking.put("ticketNumber", "TKT" + booking.getString("_id").substring(3)).put("pnr", "PNR" + (70000 + bookings.indexOf(booking)));
            for (int i = 0; i < booking.getJSONArray("travellerSeatDetails").length(); i++) {
                booking.getJSONArray("travellerSeatDetails").getJSONObject(i).put("paymentStatus", "SUCCESSFUL").put("bookingStatus", "BOOKED");
            }
        }
    }

    /** Moves the server's clock on, as time passing would (seat holds run out). */
    public synchronized void elapse(long millis) {
        clockOffset += millis;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    private static StubServer.Response error(int code, String message) throws JSONException {
        return StubServer.Response.json(400, new JSONObject().put("errors", new JSONObject().put("code", code).put("message", message)));
    }

    private static StubServer.Response data(Object data) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("data", data));
    }

    private StubServer.Response cities(StubServer.Request r) throws JSONException {
        String value = r.param("value") == null ? "" : r.param("value").trim().toLowerCase(Locale.ENGLISH);
        JSONArray results = new JSONArray();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (!value.isEmpty() && c.getString("name").toLowerCase(Locale.ENGLISH).startsWith(value)) {
                results.put(new JSONObject().put("id", c.getLong("id")).put("name", c.getString("name") + "," + c.getString("state")));
            }
        }
        return data(new JSONObject().put("results", results));
    }

    /** The cities with the most routes from or to them, most first: the popular stations of the station search. */
    private StubServer.Response popularStations() throws JSONException {
        Map<Long, Integer> routeCount = new LinkedHashMap<>();
        for (int i = 0; i < routes.length(); i++) {
            for (String end : new String[]{"origin", "destination"}) {
                routeCount.merge(routes.getJSONObject(i).getLong(end), 1, Integer::sum);
            }
        }
        List<Map.Entry<Long, Integer>> ranked = new ArrayList<>(routeCount.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray stations = new JSONArray();
        for (Map.Entry<Long, Integer> entry : ranked.subList(0, Math.min(6, ranked.size()))) {
            stations.put(station(city(String.valueOf(entry.getKey()))));
        }
        return data(stations);
    }

    /** The cities whose name starts with the typed input, as bus stations. */
    private StubServer.Response suggestStations(StubServer.Request r) throws JSONException {
        String input = r.param("input") == null ? "" : r.param("input").trim().toLowerCase(Locale.ENGLISH);
        JSONArray stations = new JSONArray();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (!input.isEmpty() && c.getString("name").toLowerCase(Locale.ENGLISH).startsWith(input)) {
                stations.put(station(c));
            }
        }
        return data(stations);
    }

    private static JSONObject station(JSONObject city) throws JSONException {
        return new JSONObject().put("stationId", String.valueOf(city.getLong("id"))).put("stationName", city.getString("name"));
    }

    private JSONObject city(String idOrName) throws JSONException {
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (String.valueOf(c.getLong("id")).equals(idOrName) || c.getString("name").equalsIgnoreCase(idOrName)) {
                return c;
            }
        }
        return null;
    }

    private synchronized StubServer.Response buses(StubServer.Request r) throws Exception {
        String path = r.path.substring("/api/v2/buses/".length());
        if (path.equals("search") && "POST".equals(r.method)) {
            return search(new JSONObject(r.body));
        } else if (path.equals("poll")) {
            return poll(r.param("searchToken"), r.param("providers"));
        } else if (path.equals("seatmap")) {
            return seatMap(r.param("searchToken"), Integer.parseInt(r.param("providerId")), r.param("providerRouteId"));
        } else if (path.equals("seat/block")) {
            return block(r, new JSONObject(r.body));
        } else if (path.equals("seat/cancellation/details")) {
            JSONObject booking = booking(new JSONObject(r.body).getString("ixiTransactionId"));
            return booking == null ? error(20011, "No such booking") : data(cancellationDetails(booking));
        } else if (path.equals("seat/cancel")) {
            return cancel(new JSONObject(r.body));
        } else if (path.equals("bookings")) {
            String email = AuthRoutes.of(server) == null ? null : AuthRoutes.of(server).emailOf(r);
            JSONArray list = new JSONArray();
            for (JSONObject b : bookings) {
                if (b.getString("email").equalsIgnoreCase(String.valueOf(email))) {
                    list.put(b);
                }
            }
            return data(list);
        } else if (path.startsWith("bookings/")) {
            JSONObject booking = booking(path.substring("bookings/".length()));
            return booking == null ? error(20011, "No such booking") : data(booking);
        }
        return null;
    }

    /** A search of one route on one day: its token, the providers to poll and the cashback. */
    private StubServer.Response search(JSONObject body) throws Exception {
        JSONObject origin = city(body.has("originCityId") ? body.getString("originCityId") : body.optString("origin"));
        JSONObject destination = city(body.has("destinationCityId") ? body.getString("destinationCityId") : body.optString("destination"));
        Date day = format("ddMMyyyy").parse(body.getString("leaveTime"));
        if (origin == null || destination == null) {
            return error(20010, "No buses found");
        }
        JSONObject route = route(origin.getLong("id"), destination.getLong("id"));
        if (route == null || day.getTime() + TimeUnit.DAYS.toMillis(1) < now()) {
            return error(20010, "No buses found");
        }
        JSONArray providerIds = new JSONArray();
        JSONArray providersList = new JSONArray();
        JSONArray providers = operators.getJSONArray("providers");
        for (int i = 0; i < providers.length(); i++) {
            JSONObject p = providers.getJSONObject(i);
            if (servedBy(route, p.getInt("providerId"))) {
                providerIds.put(p.getInt("providerId"));
                providersList.put(new JSONObject().put("providerId", p.getInt("providerId")).put("name", p.getString("name"))
                        .put("priority", p.getInt("priority")).put("shortURL", p.getString("shortURL")).put("redirectionType", p.getString("redirectionType")));
            }
        }
        String token = "BST" + (searches.size() + 1);
        searches.put(token, new JSONObject().put("route", route).put("day", format("yyyy-MM-dd").format(day)));
        JSONArray cashback = new JSONArray();
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject c = coupons.getJSONObject(i);
            cashback.put(new JSONObject().put("appCashBack", c.getInt("amount")).put("startAmount", c.getInt("minAmount"))
                    .put("endAmount", 100000).put("enabled", c.getBoolean("enabled")));
        }
        return data(new JSONObject().put("searchToken", token).put("searchProviders", providerIds).put("providersList", providersList)
                .put("originId", origin.getLong("id")).put("destinationId", destination.getLong("id"))
                .put("cashback", new JSONObject().put("26", new JSONObject().put("cashBackList", cashback))));
    }

    private JSONObject route(long origin, long destination) throws JSONException {
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.getJSONObject(i);
            if (route.getLong("origin") == origin && route.getLong("destination") == destination) {
                return route;
            }
        }
        return null;
    }

    private static boolean servedBy(JSONObject route, int providerId) throws JSONException {
        JSONArray buses = route.getJSONArray("buses");
        for (int i = 0; i < buses.length(); i++) {
            if (buses.getJSONObject(i).getJSONArray("providers").toString().matches(".*\\b" + providerId + "\\b.*")) {
                return true;
            }
        }
        return false;
    }

    private StubServer.Response poll(String token, String providerIds) throws Exception {
        JSONObject search = searches.get(token);
        if (search == null) {
            return error(20013, "Unknown search");
        }
        JSONObject route = search.getJSONObject("route");
        String day = search.getString("day");
        JSONObject data = new JSONObject();
        for (String id : providerIds.split(",")) {
            int providerId = Integer.parseInt(id.trim());
            JSONArray results = new JSONArray();
            JSONArray buses = route.getJSONArray("buses");
            for (int i = 0; i < buses.length(); i++) {
                JSONObject bus = buses.getJSONObject(i);
                if (bus.getJSONArray("providers").toString().matches(".*\\b" + providerId + "\\b.*")) {
                    results.put(result(route, bus, day, providerId));
                }
            }
            data.put(String.valueOf(providerId), results);
        }
        return data(data);
    }

    private JSONObject bus(String busId) throws JSONException {
        for (int i = 0; i < routes.length(); i++) {
            JSONArray buses = routes.getJSONObject(i).getJSONArray("buses");
            for (int j = 0; j < buses.length(); j++) {
                if (buses.getJSONObject(j).getString("busId").equals(busId)) {
                    return buses.getJSONObject(j).put("route", i);
                }
            }
        }
        return null;
    }

    private Date departure(JSONObject bus, String day) throws ParseException, JSONException {
        return format("yyyy-MM-dd HH:mm").parse(day + " " + bus.getString("departure"));
    }

    private double markup(int providerId) throws JSONException {
        JSONArray providers = operators.getJSONArray("providers");
        for (int i = 0; i < providers.length(); i++) {
            if (providers.getJSONObject(i).getInt("providerId") == providerId) {
                return providers.getJSONObject(i).getDouble("fareMarkup");
            }
        }
        return 0;
    }

    private JSONObject operator(String name) throws JSONException {
        JSONArray list = operators.getJSONArray("operators");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("name").equals(name)) {
                return list.getJSONObject(i);
            }
        }
        return new JSONObject().put("rating", 0).put("phone", "");
    }

    /** One bus of one provider on a day: times, fare, points, free seats and the cancellation slabs. */
    private JSONObject result(JSONObject route, JSONObject bus, String day, int providerId) throws Exception {
        SimpleDateFormat stamp = format("yyyy-MM-dd HH:mm:ss");
        Date departure = departure(bus, day);
        Date arrival = new Date(departure.getTime() + TimeUnit.MINUTES.toMillis(bus.getInt("minutes")));
        JSONArray policies = new JSONArray();
        int[][] slabs = {{48, 24, 10}, {24, 12, 25}, {12, 0, 50}};
        for (int[] slab : slabs) {
            policies.put(new JSONObject().put("fromDate", stamp.format(new Date(departure.getTime() - TimeUnit.HOURS.toMillis(slab[0]))))
                    .put("toDate", stamp.format(new Date(departure.getTime() - TimeUnit.HOURS.toMillis(slab[1]))))
                    .put("cancellationChargePercent", slab[2]));
        }
        int free = 0;
        for (JSONObject seat : seats(bus, day)) {
            free += "A".equals(seat.getString("seatStatus")) ? 1 : 0;
        }
        return new JSONObject().put("providerId", providerId).put("fare", bus.getDouble("seatFare") + markup(providerId))
                .put("departureTime", stamp.format(departure)).put("arrivalTime", stamp.format(arrival))
                .put("busOperator", bus.getString("operator")).put("busId", bus.getString("busId")).put("busType", bus.getString("busType"))
                .put("boardingPoints", points(route.getJSONArray("boarding"), departure, bus.getString("operator")))
                .put("deboardingPoints", points(route.getJSONArray("dropping"), arrival, bus.getString("operator")))
                .put("ticketType", 1).put("isVolvo", bus.getBoolean("volvo")).put("isAC", bus.getBoolean("ac")).put("isSleeper", bus.getBoolean("sleeper"))
                .put("comResp", bus.getString("busId") + "~" + day).put("offset", 0).put("rating", operator(bus.getString("operator")).getDouble("rating"))
                .put("availableSeats", free).put("cancellationPolicies", policies).put("idProofRequired", bus.getBoolean("idProofRequired"));
    }

    private JSONArray points(JSONArray points, Date time, String operator) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < points.length(); i++) {
            JSONObject p = points.getJSONObject(i);
            Date at = new Date(time.getTime() + TimeUnit.MINUTES.toMillis(p.getInt("offset")));
            list.put(new JSONObject().put("locality", p.getString("locality")).put("address", p.getString("address"))
                    .put("landmark", p.getString("landmark")).put("pickUpId", String.valueOf(i + 1)).put("providerPointId", "BP" + (i + 1))
                    .put("phone", new JSONArray().put(operator(operator).getString("phone")))
                    .put("time", format("yyyy-MM-dd HH:mm:ss").format(at)).put("pickupTime", format("HH:mm").format(at)));
        }
        return list;
    }

    private boolean held(JSONObject booking) throws JSONException {
        return now() < booking.getLong("blockedAt") + HOLD_MILLIS;
    }

    /** The seat numbers that bookings hold on a bus and day: booked, or blocked and still held. */
    private List<String> takenSeats(String busId, String day) throws JSONException {
        List<String> taken = new ArrayList<>();
        for (JSONObject b : bookings) {
            String status = b.getString("bookingStatus");
            if (b.getString("busId").equals(busId) && b.getString("day").equals(day) && !"CANCELLED".equals(status)
                    && ("BLOCKED".equals(status) ? held(b) : true)) {
                JSONArray seats = b.getJSONArray("travellerSeatDetails");
                for (int i = 0; i < seats.length(); i++) {
                    if (!"CANCELLED".equals(seats.getJSONObject(i).getString("bookingStatus"))) {
                        taken.add(seats.getJSONObject(i).getJSONObject("busSeat").getString("seatNumber"));
                    }
                }
            }
        }
        return taken;
    }

    /** The seats of a bus on a day from its layout, with their fares and whether each is free. */
    private List<JSONObject> seats(JSONObject bus, String day) throws JSONException {
        JSONObject layout = layouts.getJSONObject(bus.getString("layout"));
        List<String> taken = takenSeats(bus.getString("busId"), day);
        List<JSONObject> seats = new ArrayList<>();
        for (String deck : new String[] {"lower", "upper"}) {
            if (!layout.has(deck)) {
                continue;
            }
            JSONObject d = layout.getJSONObject(deck);
            JSONArray rows = d.getJSONArray("rows");
            int number = 0;
            for (int column = 0; column < d.getInt("columns"); column++) {
                for (int i = 0; i < rows.length(); i++) {
                    String seatNumber = d.getString("prefix") + (++number);
                    boolean ladies = d.getJSONArray("ladies").toString().contains("\"" + seatNumber + "\"");
                    boolean free = !taken.contains(seatNumber) && !bus.getJSONArray("sold").toString().contains("\"" + seatNumber + "\"");
                    double fare = bus.getDouble("seatFare");
                    double tax = Math.round(fare * 0.05);
                    seats.add(new JSONObject().put("seatNumber", seatNumber).put("column", column).put("row", rows.getInt(i))
                            .put("seatType", layout.getString("type")).put("seatStatus", free ? "A" : "B").put("gender", ladies ? "F" : "")
                            .put("reservedFor", ladies ? "F" : "").put("seatDeck", deck).put("seatFare", fare).put("serviceTax", tax)
                            .put("operatorServiceCharge", 10.0).put("totalFare", fare + tax + 10).put("offerAmount", 0.0).put("verticalBerth", "true"));
                }
            }
        }
        return seats;
    }

    private StubServer.Response seatMap(String token, int providerId, String busId) throws Exception {
        JSONObject search = searches.get(token);
        JSONObject bus = bus(busId);
        if (search == null || bus == null) {
            return error(20013, "Unknown search");
        }
        JSONArray lower = new JSONArray();
        JSONArray upper = new JSONArray();
        for (JSONObject seat : seats(bus, search.getString("day"))) {
            seat.put("seatFare", seat.getDouble("seatFare") + markup(providerId)).put("totalFare", seat.getDouble("totalFare") + markup(providerId));
            ("lower".equals(seat.getString("seatDeck")) ? lower : upper).put(seat);
        }
        return data(new JSONObject().put("lowerDeckSeats", lower).put("upperDeckSeats", upper.length() == 0 ? JSONObject.NULL : upper));
    }

    /** Holds the chosen seats for seven minutes and opens a booking that awaits payment. */
    private StubServer.Response block(StubServer.Request r, JSONObject body) throws Exception {
        JSONObject bus = bus(body.getString("providerRouteId"));
        String day = body.getString("departureTime").substring(0, 10);
        JSONArray details = body.getJSONArray("travellerSeatDetails");
        if (bus == null) {
            return error(20013, "Unknown bus");
        }
        if (details.length() == 0 || details.length() > MAX_SEATS) {
            return error(20006, "Book between 1 and " + MAX_SEATS + " seats");
        }
        int providerId = body.getInt("providerId");
        Map<String, JSONObject> layoutSeats = new LinkedHashMap<>();
        for (JSONObject seat : seats(bus, day)) {
            layoutSeats.put(seat.getString("seatNumber"), seat);
        }
        JSONArray travellers = new JSONArray();
        JSONObject contact = null;
        double total = 0;
        for (int i = 0; i < details.length(); i++) {
            JSONObject seat = layoutSeats.get(details.getJSONObject(i).getJSONObject("busSeat").getString("seatNumber"));
            JSONObject traveller = details.getJSONObject(i).getJSONObject("traveller");
            if (seat == null || !"A".equals(seat.getString("seatStatus"))) {
                return error(20004, "The seat is no longer available");
            }
            if ("F".equals(seat.getString("reservedFor")) && !"F".equals(traveller.getString("gender"))) {
                return error(20005, "Seat " + seat.getString("seatNumber") + " is reserved for women");
            }
            if (traveller.optBoolean("primary")) {
                contact = traveller.optJSONObject("contactNumber");
            }
            double fare = seat.getDouble("totalFare") + markup(providerId);
            total += fare;
            travellers.put(new JSONObject().put("paymentStatus", "PENDING").put("bookingStatus", "BLOCKED")
                    .put("busSeat", new JSONObject().put("seatNumber", seat.getString("seatNumber")).put("column", seat.getInt("column"))
                            .put("row", seat.getInt("row")).put("seatType", seat.getString("seatType")).put("seatStatus", "B")
                            .put("gender", traveller.getString("gender")).put("seatDeck", seat.getString("seatDeck"))
                            .put("seatFare", seat.getDouble("seatFare") + markup(providerId)).put("verticalBerth", true).put("totalFare", fare)
                            .put("operatorServiceCharge", seat.getDouble("operatorServiceCharge")))
                    .put("traveller", new JSONObject().put("id", "T" + (i + 1)).put("title", traveller.optString("title"))
                            .put("gender", "F".equals(traveller.getString("gender")) ? "female" : "male").put("age", traveller.getInt("age"))
                            .put("firstName", traveller.getString("firstName")).put("primary", traveller.optBoolean("primary"))));
        }
        JSONObject route = routes.getJSONObject(bus.getInt("route"));
        Date departure = departure(bus, day);
        SimpleDateFormat stamp = format("yyyy-MM-dd HH:mm:ss");
        JSONObject pickup = null;
        JSONArray points = points(route.getJSONArray("boarding"), departure, bus.getString("operator"));
        for (int i = 0; i < points.length(); i++) {
            if (points.getJSONObject(i).getString("providerPointId").equals(body.getString("providerBoardingPointId"))) {
                pickup = points.getJSONObject(i);
            }
        }
        if (pickup == null) {
            return error(20007, "Choose a boarding point of this bus");
        }
        String n = String.valueOf(bookings.size() + 1);
        String email = contact != null ? contact.optString("emailId") : String.valueOf(AuthRoutes.of(server).emailOf(r));
        JSONObject booking = new JSONObject().put("_id", "BUS" + n).put("ixiTransactionId", "IXB" + n).put("paymentRecordId", "PAY" + n)
                .put("seatBlockKey", "BLK" + n).put("seatBlockTime", stamp.format(new Date(now()))).put("blockedAt", now())
                .put("email", email).put("mobile", contact != null ? contact.optString("number") : "").put("userMongoId", "U" + Math.abs(String.valueOf(email).hashCode()))
                .put("paymentStatus", "PENDING").put("bookingStatus", "BLOCKED").put("partialCancellable", details.length() > 1).put("cancellable", true)
                .put("busOperator", bus.getString("operator")).put("busType", bus.getString("busType")).put("busId", bus.getString("busId")).put("day", day)
                .put("totalSeats", details.length()).put("providerId", providerId)
                .put("originCity", city(String.valueOf(route.getLong("origin"))).getString("name")).put("destinationCity", city(String.valueOf(route.getLong("destination"))).getString("name"))
                .put("originCityId", route.getLong("origin")).put("destinationCityId", route.getLong("destination"))
                .put("totalPrice", total).put("totalPriceCurrency", "INR").put("paymentModeType", "")
                .put("departureTime", stamp.format(departure)).put("arrivalTime", stamp.format(new Date(departure.getTime() + TimeUnit.MINUTES.toMillis(bus.getInt("minutes")))))
                .put("boardingPoint", pickup).put("travellerSeatDetails", travellers).put("totalRefundAmount", 0.0).put("totalCancellationCharge", 0.0);
        bookings.add(booking);
        return data(new JSONObject().put("blockKey", booking.getString("seatBlockKey")).put("ixiTransactionId", booking.getString("ixiTransactionId"))
                .put("paymentRecordId", booking.getString("paymentRecordId")));
    }

    private JSONObject booking(String id) throws JSONException {
        for (JSONObject b : bookings) {
            if (b.getString("_id").equals(id) || b.getString("ixiTransactionId").equals(id) || b.getString("paymentRecordId").equals(id)) {
                return b;
            }
        }
        return null;
    }

    private synchronized StubServer.Response payment(StubServer.Request r) throws Exception {
        String path = r.path.substring("/api/v2/payment/".length());
        if (path.equals("modes") && "2".equals(r.param("productId"))) {
            return data(new JSONObject().put("paymentModes", paymentModes));
        }
        JSONObject booking = booking(path);
        if (booking == null || !"PUT".equals(r.method)) {
            return null;
        }
        JSONObject request = new JSONObject(r.body);
        if (!"BLOCKED".equals(booking.getString("bookingStatus")) || !held(booking)) {
            return StubServer.Response.html("<html><body><p>The seats are no longer held. Please select them again.</p>"
                    + "<script>busEvents.paymentResponse(false);</script></body></html>");
        }
        booking.put("paymentModeType", request.getString("paymentModeType"));
        String coupon = request.optString("couponCode", "");
        if (!coupon.isEmpty() && couponError(coupon, booking.getDouble("totalPrice")) == null) {
            booking.put("couponCode", coupon);
        }
        return StubServer.Response.html("<html><body><h3>Payment of INR " + Math.round(booking.getDouble("totalPrice")) + "</h3>"
                + "<p>" + request.getString("paymentModeType") + " for booking " + booking.getString("_id") + "</p>"
                + "<script>function done(paid) { busEvents.paymentResponse(paid); }</script></body></html>");
    }

    private synchronized StubServer.Response coupons(StubServer.Request r) throws JSONException {
        if (r.path.endsWith("/apply")) {
            JSONObject body = new JSONObject(r.body);
            String code = body.optString("couponCode", "").trim();
            String error = couponError(code, body.optDouble("originalAmount", 0));
            if (error != null) {
                return error(4001, error);
            }
            JSONObject coupon = coupon(code);
            return data(new JSONObject().put("msg", "Cashback of INR " + coupon.getInt("amount") + " will be credited after your journey"));
        }
        JSONArray list = new JSONArray();
        double amount = Double.parseDouble(r.param("originalAmount"));
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject c = coupons.getJSONObject(i);
            list.put(new JSONObject().put("couponCode", c.getString("couponCode")).put("description", c.getString("description"))
                    .put("amount", c.getDouble("amount")).put("tnc", c.getString("tnc")).put("couponType", "cashback")
                    .put("enabled", c.getBoolean("enabled") && amount >= c.getDouble("minAmount")).put("errMsg", c.optString("errMsg")));
        }
        return data(list);
    }

    private JSONObject coupon(String code) throws JSONException {
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("couponCode").equalsIgnoreCase(code)) {
                return coupons.getJSONObject(i);
            }
        }
        return null;
    }

    /** Why a coupon cannot be used on an amount, or null when it can. */
    private String couponError(String code, double amount) throws JSONException {
        JSONObject coupon = coupon(code);
        if (coupon == null) {
            return "This coupon code is not valid";
        }
        if (!coupon.getBoolean("enabled")) {
            return coupon.getString("errMsg");
        }
        if (amount < coupon.getDouble("minAmount")) {
            return "Book for at least INR " + coupon.getInt("minAmount") + " to use this coupon";
        }
        return null;
    }

    /** The share of a fare kept on cancelling now, from the slab the time falls in (percent). */
    private int chargePercent(JSONObject booking) throws Exception {
        long hoursLeft = TimeUnit.MILLISECONDS.toHours(format("yyyy-MM-dd HH:mm:ss").parse(booking.getString("departureTime")).getTime() - now());
        return hoursLeft >= 48 ? 0 : hoursLeft >= 24 ? 10 : hoursLeft >= 12 ? 25 : 50;
    }

    private JSONObject cancellationDetails(JSONObject booking) throws Exception {
        JSONObject details = new JSONObject(booking.toString());
        int percent = chargePercent(booking);
        JSONArray seats = details.getJSONArray("travellerSeatDetails");
        for (int i = 0; i < seats.length(); i++) {
            JSONObject seat = seats.getJSONObject(i).getJSONObject("busSeat");
            double charge = Math.round(seat.getDouble("totalFare") * percent) / 100.0;
            seat.put("cancellationCharge", charge).put("refundAmount", seat.getDouble("totalFare") - charge);
        }
        return details.put("refundDisplayText", "<AMOUNT> will be returned to your " + booking.getString("paymentModeType") + " in 5 to 7 days.");
    }

    private StubServer.Response cancel(JSONObject body) throws Exception {
        JSONObject booking = booking(body.getString("ixiTransactionId"));
        if (booking == null || !booking.getString("bookingStatus").matches("BOOKED|PARTIALLY_CANCELLED")) {
            return error(20011, "This booking cannot be cancelled");
        }
        if (format("yyyy-MM-dd HH:mm:ss").parse(booking.getString("departureTime")).getTime() <= now()) {
            return error(20012, "The bus has left; please call the operator");
        }
        JSONArray cancelled = body.getJSONArray("cancelledSeats");
        JSONArray seats = booking.getJSONArray("travellerSeatDetails");
        int percent = chargePercent(booking);
        double charge = 0;
        double refund = 0;
        for (int i = 0; i < cancelled.length(); i++) {
            String number = cancelled.getJSONObject(i).getString("seatNumber");
            JSONObject detail = null;
            for (int j = 0; j < seats.length(); j++) {
                if (seats.getJSONObject(j).getJSONObject("busSeat").getString("seatNumber").equals(number)
                        && !"CANCELLED".equals(seats.getJSONObject(j).getString("bookingStatus"))) {
                    detail = seats.getJSONObject(j);
                }
            }
            if (detail == null) {
                return error(20011, "Seat " + number + " is not on this booking");
            }
            double fare = detail.getJSONObject("busSeat").getDouble("totalFare");
            double seatCharge = Math.round(fare * percent) / 100.0;
            charge += seatCharge;
            refund += fare - seatCharge;
            detail.put("bookingStatus", "CANCELLED").put("paymentStatus", "REFUNDED");
        }
        boolean all = true;
        for (int j = 0; j < seats.length(); j++) {
            all &= "CANCELLED".equals(seats.getJSONObject(j).getString("bookingStatus"));
        }
        booking.put("bookingStatus", all ? "CANCELLED" : "PARTIALLY_CANCELLED").put("paymentStatus", all ? "REFUNDED" : "PARTIALLY_REFUNDED")
                .put("totalCancellationCharge", booking.getDouble("totalCancellationCharge") + charge)
                .put("totalRefundAmount", booking.getDouble("totalRefundAmount") + refund);
        return data(new JSONObject().put("cancellationCharge", charge).put("refundAmount", refund));
    }
}
