package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The cabs part of the server replacement, and the maps web services the cab screens call.
 * Providers, their cab types and rates and their drivers come from data/cabs/providers.json; the
 * named places (data/cabs/places.csv, with the railway data set's stations) serve places search,
 * geocoding, nearby places and station addresses. Cabs near a pickup, fare estimates and trips are
 * computed from the distance between the points asked for. The server holds the searches, the
 * provider tokens it issued and the bookings it made; a ride moves on with time, or when a test
 * calls {@link #advance(String)}.
 */
public final class CabRoutes {

    /** A ride's stages in order, as the app's booking statuses name them. */
    static final String[] STAGES = {"call_driver", "arriving", "in_progress", "ride_complete"};
    static final double ROAD_FACTOR = 1.3;

    static final class Place {
        String id;
        String name;
        String city;
        String category;
        String code;
        double lat;
        double lng;

        String address() {
            return name + ", " + city;
        }
    }

    static final class Booking {
        String bookingId;
        String email;
        JSONObject provider;
        JSONObject product;
        JSONObject driver;
        String pickupAddress;
        double pickupLat;
        double pickupLng;
        String dropAddress;
        double dropLat;
        double dropLng;
        int eta;
        long bookedAt;
        int stage;
        boolean surge;
        String surgeConfirmationId;
        String status;
    }

    private static final Map<StubServer, CabRoutes> INSTANCES = new WeakHashMap<>();

    private final StubServer server;
    private final List<Place> places = new ArrayList<>();
    private final JSONObject data;
    private final Map<String, int[]> polls = new HashMap<>();
    private final Map<String, JSONObject> estimates = new HashMap<>();
    /** Provider access tokens and refresh tokens issued, with their provider. */
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final List<JSONObject> reviews = new ArrayList<>();
    /** The provider accounts the app synced, by provider. */
    private final Map<Integer, JSONObject> credentials = new HashMap<>();
    private int next = 1;

    private CabRoutes(StubServer server) throws JSONException {
        this.server = server;
        this.data = new JSONObject(StubServer.data("cabs/providers.json"));
        String[] lines = StubServer.data("cabs/places.csv").split("\r?\n");
        for (int i = 1; i < lines.length; i++) {
            String[] c = lines[i].split(",", -1);
            Place p = new Place();
            p.id = "p" + c[0];
            p.name = c[1];
            p.city = c[2];
            p.category = c[3];
            p.code = c[4];
            p.lat = Double.parseDouble(c[5]);
            p.lng = Double.parseDouble(c[6]);
            places.add(p);
        }
        for (RailwayData.Row r : RailwayData.get().stations.values()) {
            Place p = new Place();
            p.id = "st" + r.s("code");
            p.name = r.s("name") + " Railway Station";
            p.city = r.s("city");
            p.category = "Train Station";
            p.code = r.s("code");
            p.lat = r.d("lat");
            p.lng = r.d("lng");
            places.add(p);
        }
    }

    static void register(StubServer s) {
        CabRoutes cabs;
        try {
            cabs = new CabRoutes(s);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (INSTANCES) {
            INSTANCES.put(s, cabs);
        }
        // The secure maps services are reached through the app's maps setting; directions come in
        // plain http through the proxy.
        System.setProperty("trainapp.maps_url", s.baseUrl());
        s.route(null, "/api/v2/cabs/", cabs::cabs);
        s.route(null, "/api/v1/cabs/", cabs::cabs);
        s.route(null, "/api/v2/namedentity/code/", cabs::namedEntity);
        s.route(null, "/rest/content/namedentity/nearby/", cabs::nearby);
        s.route(null, "/maps/api/", cabs::maps);
    }

    /** The cabs state of a running server. */
    public static CabRoutes of(StubServer s) {
        synchronized (INSTANCES) {
            return INSTANCES.get(s);
        }
    }

    /** Moves a ride to its next stage, as the driver reports it; returns the new status. */
    public synchronized String advance(String bookingId) {
        Booking b = bookings.get(bookingId);
        if (b.status == null && b.stage < STAGES.length - 1) {
            b.stage++;
        }
        return status(b);
    }

    /** The provider account the app last synced for a provider, with the user who synced it, or null. */
    public synchronized JSONObject credentials(int providerId) {
        return credentials.get(providerId);
    }

    /** The reviews posted for finished rides. */
    public synchronized List<JSONObject> reviews() {
        return new ArrayList<>(reviews);
    }

    // ---- routing

    private synchronized StubServer.Response cabs(StubServer.Request r) throws JSONException {
        String path = r.path.substring("/api/v2/cabs".length());
        if (r.path.startsWith("/api/v1/")) {
            switch (path) {
                case "/poll": return farePoll(r);
                case "/ride-estimate-details": return estimateDetails(r);
                default: return null;
            }
        }
        switch (path) {
            case "/search": return search(r);
            case "/poll": return cabPoll(r);
            case "/ride-estimate": return rideEstimate(r);
            case "/token": return token(r);
            case "/credentials": return credentials(r);
            case "/provider/payment/methods": return paymentMethods(r);
            case "/book": return book(r);
            case "/status":
            case "/booking/status": return bookingStatus(r);
            case "/cancel": return cancel(r);
            case "/address": return changeDrop(r);
            case "/user/activebooking": return activeBooking(r);
            case "/user/booking": return userBooking(r);
            case "/review": return review(r);
            case "/preferred/providers": return preferredProviders(r);
            default:
                if (path.startsWith("/surge/")) {
                    return surgePage(path.substring("/surge/".length()));
                }
                return null;
        }
    }

    // ---- search and estimates

    private StubServer.Response search(StubServer.Request r) throws JSONException {
        JSONObject body = new JSONObject(r.body);
        double lat = body.getDouble("latitude");
        double lng = body.getDouble("longitude");
        JSONObject online = new JSONObject();
        JSONArray onlineProviders = new JSONArray();
        JSONArray offlineProviders = new JSONArray();
        if (served(lat, lng)) {
            JSONArray providers = data.getJSONArray("providers");
            for (int i = 0; i < providers.length(); i++) {
                JSONObject p = providers.getJSONObject(i);
                (p.getBoolean("online") ? onlineProviders : offlineProviders).put(providerJson(p));
            }
        }
        online.put("online", onlineProviders);
        online.put("offline", offlineProviders);
        String token = "s" + (next++);
        polls.put(token, new int[] {0});
        estimates.put(token, body);
        JSONObject result = new JSONObject();
        result.put("filters", data.getJSONArray("filters"));
        result.put("countryCode", "in");
        result.put("providers", online);
        result.put("searchProviders", new JSONArray().put(2));
        result.put("searchToken", token);
        return ok(result);
    }

    /** The cabs each provider has near the pickup; a provider answers after its number of polls. */
    private StubServer.Response cabPoll(StubServer.Request r) throws JSONException {
        JSONObject search = estimates.get(r.param("searchToken"));
        if (search == null) {
            return error(404, 404, "No such search");
        }
        int round = ++polls.get(r.param("searchToken"))[0];
        double lat = search.getDouble("latitude");
        double lng = search.getDouble("longitude");
        JSONArray completed = new JSONArray();
        JSONObject results = new JSONObject();
        for (String id : r.param("providers").split(",")) {
            JSONObject p = provider(Integer.parseInt(id.trim()));
            if (p == null || p.getInt("pollRounds") > round) {
                continue;
            }
            completed.put(id.trim());
            JSONArray responses = new JSONArray();
            JSONArray products = p.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                int eta = eta(product, lat, lng);
                double km = eta * product.getDouble("speedKmph") / 60 / ROAD_FACTOR;
                JSONObject cab = new JSONObject();
                cab.put("cabId", p.getInt("id") + "-" + product.getString("typeId"));
                cab.put("cabType", product.getString("displayName"));
                cab.put("cabCategory", product.getString("category"));
                cab.put("typeId", product.getString("typeId"));
                cab.put("latitude", lat + km / 111.0);
                cab.put("longitude", lng + km / (111.0 * Math.cos(Math.toRadians(lat))));
                cab.put("baseFare", product.getDouble("perKm"));
                cab.put("minimumFare", product.getDouble("minimumFare"));
                cab.put("minimumDistance", product.getDouble("minimumKm"));
                cab.put("rideCostPerMinute", product.getDouble("perMinute"));
                cab.put("timeInMinutes", eta);
                cab.put("noOfSeats", product.getInt("seats"));
                cab.put("currency", "INR");
                JSONArray surcharges = new JSONArray();
                if (product.getDouble("surge") > 1) {
                    surcharges.put(new JSONObject().put("name", "Surge").put("type", "multiplier").put("value", product.getDouble("surge")));
                }
                cab.put("surcharges", surcharges);
                responses.put(cab);
            }
            results.put(id.trim(), new JSONObject().put("productSubType", 2).put("responses", responses));
        }
        return ok(new JSONObject().put("completedProviders", completed).put("providerToResults", results));
    }

    private StubServer.Response rideEstimate(StubServer.Request r) throws JSONException {
        JSONObject body = new JSONObject(r.body);
        String token = "e" + (next++);
        polls.put(token, new int[] {0});
        estimates.put(token, body);
        return ok(new JSONObject().put("searchToken", token));
    }

    /** The fare estimates of a trip, per provider; a provider answers after its number of polls. */
    private StubServer.Response farePoll(StubServer.Request r) throws JSONException {
        String token = r.param("searchToken");
        JSONObject trip = estimates.get(token);
        if (trip == null) {
            return error(404, 404, "No such search");
        }
        int round = ++polls.get(token)[0];
        JSONArray completed = new JSONArray();
        JSONObject results = new JSONObject();
        for (String id : r.param("providers").split(",")) {
            JSONObject p = provider(Integer.parseInt(id.trim()));
            if (p == null || p.getInt("pollRounds") > round) {
                continue;
            }
            completed.put(id.trim());
            results.put(id.trim(), new JSONObject().put("fareEstimateResponses", fares(p, trip, token, null)));
        }
        return ok(new JSONObject().put("completedProviders", completed).put("providerToResults", results));
    }

    private StubServer.Response estimateDetails(StubServer.Request r) throws JSONException {
        JSONObject trip = new JSONObject(r.body);
        JSONObject p = provider(trip.getJSONArray("providerIds").getInt(0));
        if (p == null) {
            return error(404, 404, "No such provider");
        }
        return ok(new JSONObject().put("fareEstimateResponses", fares(p, trip, "d" + (next++), trip.optString("typeId", null))));
    }

    private JSONArray fares(JSONObject p, JSONObject trip, String token, String typeId) throws JSONException {
        double km = roadKm(trip.getDouble("sourceLatitude"), trip.getDouble("sourceLongitude"),
                trip.getDouble("destinationLatitude"), trip.getDouble("destinationLongitude"));
        JSONArray fares = new JSONArray();
        JSONArray products = p.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (typeId != null && !typeId.equals(product.getString("typeId"))) {
                continue;
            }
            int minutes = minutes(product, km);
            int low = (int) Math.round(fare(product, km, minutes));
            int high = (int) Math.round(low * 1.15);
            JSONObject fare = new JSONObject();
            fare.put("product_id", product.getString("typeId"));
            fare.put("displayName", product.getString("displayName"));
            fare.put("currency", "INR");
            fare.put("minMaxRange", low + "-" + high);
            fare.put("amountMin", low);
            fare.put("amountMax", high);
            fare.put("timeInMinutes", minutes);
            fare.put("tripDistance", Math.round(km * 10) / 10.0);
            fare.put("fareId", "f-" + token + "-" + product.getString("typeId"));
            if (product.getDouble("surge") > 1) {
                fare.put("disclaimer", "Fares are " + product.getDouble("surge") + "x for high demand");
            }
            fares.put(fare);
        }
        return fares;
    }

    // ---- provider sign-in and payment

    /** Exchanges the code the provider's sign-in page granted, or a refresh token, for an access token. */
    private StubServer.Response token(StubServer.Request r) throws JSONException {
        JSONObject body = new JSONObject(r.body);
        int providerId = body.getInt("providerId");
        String code = body.optString("authCode", "");
        String refresh = body.optString("refreshToken", "");
        if (code.isEmpty() && !Integer.valueOf(providerId).equals(tokens.get(refresh))) {
            return error(401, 4010, "The sign-in with the provider has expired");
        }
        String token = "pt-" + providerId + "-" + (next++);
        String refreshToken = "pr-" + providerId + "-" + (next++);
        tokens.put(token, providerId);
        tokens.put(refreshToken, providerId);
        return ok(new JSONObject().put("accessToken", token).put("expiresIn", 3600000L).put("tokenType", "Bearer")
                .put("refreshToken", refreshToken).put("scope", "ride"));
    }

    /** The fields of a synced provider account, in the order the app joins them into its request id. */
    private static final String[] CREDENTIAL_FIELDS = {"email", "uId", "mobile", "rfCode", "name", "pId", "token", "rfToken",
            "tokenType", "scope", "expiryTime", "requestTime"};

    /**
     * Keeps a provider account the app syncs: its request id must be the Base64 of the sent fields
     * joined by "~", and its token one this server issued for the provider.
     */
    private StubServer.Response credentials(StubServer.Request r) throws JSONException {
        JSONObject body = new JSONObject(r.body);
        StringBuilder joined = new StringBuilder();
        for (String field : CREDENTIAL_FIELDS) {
            if (body.has(field)) {
                joined.append(joined.length() == 0 ? "" : "~").append(body.get(field));
            }
        }
        String expected = java.util.Base64.getEncoder().encodeToString(joined.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        if (!expected.equals(r.headers.get("rqid"))) {
            return error(400, 1201, "The request id does not match the account");
        }
        int providerId = body.getInt("pId");
        if (!Integer.valueOf(providerId).equals(tokens.get(body.optString("token")))) {
            return error(401, 4010, "The provider did not issue this token");
        }
        credentials.put(providerId, body.put("user", AuthRoutes.of(server).emailOf(r)));
        return ok(new JSONObject().put("status", "success"));
    }

    private StubServer.Response paymentMethods(StubServer.Request r) throws JSONException {
        JSONObject p = provider(Integer.parseInt(r.param("pId")));
        if (p == null || !signedIn(p, r.headers.get("paccesstoken"))) {
            return error(401, 4011, "Sign in with the provider to see its payment methods");
        }
        JSONArray methods = p.getJSONArray("paymentMethods");
        return ok(new JSONObject().put("lastUsed", methods.length() > 0 ? methods.getJSONObject(0).getString("paymentMethodId") : "")
                .put("paymentMethods", methods));
    }

    // ---- bookings

    private StubServer.Response book(StubServer.Request r) throws JSONException {
        String email = AuthRoutes.of(server).emailOf(r);
        if (email == null) {
            return error(401, 401, "Sign in to book a cab");
        }
        JSONObject body = new JSONObject(r.body);
        JSONObject p = provider(body.getInt("providerId"));
        if (p == null || !p.getBoolean("online")) {
            return error(400, 1100, "This provider takes no bookings here");
        }
        if (!signedIn(p, body.optString("accessToken", ""))) {
            return error(401, 4011, "Sign in with " + p.getString("name") + " to book");
        }
        JSONObject product = product(p, body.optString("typeId", ""), body.optString("displayName", ""));
        if (product == null) {
            return error(400, 1102, "This cab type is not offered");
        }
        String surgeConfirmId = body.optString("surgeConfirmId", "");
        Booking surged = null;
        for (Booking b : bookings.values()) {
            if (!surgeConfirmId.isEmpty() && surgeConfirmId.equals(b.surgeConfirmationId) && email.equals(b.email)) {
                surged = b;
            }
        }
        Booking b = surged != null ? surged : new Booking();
        if (surged == null) {
            b.bookingId = "CB" + (100000 + next++);
            b.email = email;
            b.provider = p;
            b.product = product;
            b.pickupAddress = body.getString("pickUpAddress");
            b.pickupLat = body.getDouble("pickUpLatitude");
            b.pickupLng = body.getDouble("pickUpLongitude");
            b.dropAddress = body.optString("dropAddress", "");
            b.dropLat = body.optDouble("dropLatitude", 0);
            b.dropLng = body.optDouble("dropLongitude", 0);
            bookings.put(b.bookingId, b);
        }
        if (product.getDouble("surge") > 1 && surged == null) {
            b.status = "surge_pricing";
            b.surgeConfirmationId = "sc-" + (next++);
            return ok(bookingJson(b));
        }
        JSONObject driver = freeDriver(p, product);
        if (driver == null) {
            bookings.remove(b.bookingId);
            return error(409, 1101, "No " + product.getString("displayName") + " is free near you");
        }
        b.driver = driver;
        b.surge = surged != null;
        b.surgeConfirmationId = null;
        b.status = null;
        b.eta = eta(product, b.pickupLat, b.pickupLng);
        b.bookedAt = System.currentTimeMillis();
        return ok(bookingJson(b));
    }

    /** The provider's surge page: accepting it leads back to the app with the confirmation. */
    private StubServer.Response surgePage(String bookingId) throws JSONException {
        Booking b = bookings.get(bookingId);
        if (b == null || b.surgeConfirmationId == null) {
            return new StubServer.Response(404, "text/html; charset=utf-8", "<html><body>No fare to confirm</body></html>");
        }
        return StubServer.Response.html("<html><body><p>Fares are " + b.product.getDouble("surge") + "x for high demand.</p>"
                + "<a id=\"accept\" href=\"https://www.travelapp.example/cabs?surge_confirmation_id=" + b.surgeConfirmationId
                + "\">Accept higher fare</a></body></html>");
    }

    private StubServer.Response bookingStatus(StubServer.Request r) throws JSONException {
        Booking b = bookings.get(new JSONObject(r.body).optString("bookingId"));
        if (b == null) {
            return error(404, 404, "No such booking");
        }
        return ok(bookingJson(b));
    }

    private StubServer.Response cancel(StubServer.Request r) throws JSONException {
        JSONObject body = new JSONObject(r.body);
        Booking b = bookings.get(body.optString("bookingId"));
        String email = AuthRoutes.of(server).emailOf(r);
        if (b == null || !b.email.equals(email)) {
            return error(404, 404, "No such booking");
        }
        JSONObject result = new JSONObject().put("providerId", b.provider.getInt("id")).put("refundAmount", 0);
        String status = status(b);
        if ("cancelled".equals(status)) {
            return ok(result.put("error", true).put("status", "BOOKING_ALREADY_CANCELLED").put("message", "The ride was already cancelled"));
        }
        if (b.stage >= 2 || b.status != null) {
            return ok(result.put("error", true).put("status", status.toUpperCase(Locale.ROOT))
                    .put("message", "A ride that has started cannot be cancelled"));
        }
        b.status = "cancelled";
        return ok(result.put("error", false).put("status", "CANCELLED").put("message", "Your ride is cancelled"));
    }

    private StubServer.Response changeDrop(StubServer.Request r) throws JSONException {
        JSONObject body = new JSONObject(r.body);
        Booking b = bookings.get(body.optString("bookingId"));
        if (b == null || b.status != null || b.stage == STAGES.length - 1) {
            return error(409, 1103, "The drop of this ride cannot be changed");
        }
        b.dropAddress = body.getString("dropAddress");
        b.dropLat = body.getDouble("dropLatitude");
        b.dropLng = body.getDouble("dropLongitude");
        return ok(new JSONObject().put("status", "success").put("message", "The drop is changed"));
    }

    /** The signed-in rider's latest ride that is still going on. */
    private StubServer.Response activeBooking(StubServer.Request r) throws JSONException {
        String email = AuthRoutes.of(server).emailOf(r);
        Booking active = null;
        for (Booking b : bookings.values()) {
            String status = status(b);
            if (b.email.equals(email) && b.status == null && !"ride_complete".equals(status)) {
                active = b;
            }
        }
        return ok(active == null ? new JSONObject().put("code", "NOT_FOUND") : bookingJson(active));
    }

    /**
     * One booking by its id; without an id, a page (skip, limit) of the signed-in rider's rides
     * that got a driver, newest first.
     */
    private StubServer.Response userBooking(StubServer.Request r) throws JSONException {
        String email = AuthRoutes.of(server).emailOf(r);
        if (r.param("bookingId") == null) {
            List<Booking> rides = new ArrayList<>();
            for (Booking b : bookings.values()) {
                if (b.email.equals(email) && b.driver != null) {
                    rides.add(0, b);
                }
            }
            int skip = r.param("skip") == null ? 0 : Integer.parseInt(r.param("skip"));
            int limit = r.param("limit") == null ? rides.size() : Integer.parseInt(r.param("limit"));
            JSONArray page = new JSONArray();
            for (int i = skip; i < rides.size() && i < skip + limit; i++) {
                page.put(bookingJson(rides.get(i)));
            }
            return ok(page);
        }
        Booking b = bookings.get(r.param("bookingId"));
        if (b == null || !b.email.equals(email)) {
            return ok(new JSONObject().put("code", "NOT_FOUND"));
        }
        return ok(bookingJson(b));
    }

    private StubServer.Response review(StubServer.Request r) throws JSONException {
        JSONObject review = new JSONObject(r.body);
        if (provider(review.optInt("providerId")) == null) {
            return error(400, 1104, "No such provider");
        }
        reviews.add(review.put("email", AuthRoutes.of(server).emailOf(r)));
        return ok(new JSONObject().put("status", "saved"));
    }

    /** The online providers serving a station's city, for the trip screens' cab button. */
    private StubServer.Response preferredProviders(StubServer.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        Place station = byCode(r.param("stationCode"));
        if (station != null || r.param("stationCode") == null) {
            JSONArray providers = data.getJSONArray("providers");
            for (int i = 0; i < providers.length(); i++) {
                JSONObject p = providers.getJSONObject(i);
                if (p.getBoolean("online")) {
                    list.put(new JSONObject().put("_id", p.getInt("id")).put("name", p.getString("name")));
                }
            }
        }
        return ok(list);
    }

    /**
     * The ride's status: surge and cancelled bookings keep theirs; a ride reaches the driver's
     * arrival after its wait, starts two minutes later and ends after the trip's minutes, unless a
     * test moved it on.
     */
    private String status(Booking b) {
        if (b.status != null) {
            return b.status;
        }
        try {
            double minutes = (System.currentTimeMillis() - b.bookedAt) / 60000.0;
            int trip = minutes(b.product, roadKm(b.pickupLat, b.pickupLng, b.dropLat, b.dropLng));
            int byTime = minutes < b.eta ? 0 : minutes < b.eta + 2 ? 1 : minutes < b.eta + 2 + trip ? 2 : 3;
            b.stage = Math.max(b.stage, byTime);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return STAGES[b.stage];
    }

    private JSONObject bookingJson(Booking b) throws JSONException {
        String status = status(b);
        JSONObject j = new JSONObject();
        j.put("id", b.bookingId);
        j.put("bookingId", b.bookingId);
        j.put("status", status);
        j.put("providerId", b.provider.getInt("id"));
        j.put("providerName", b.provider.getString("name"));
        j.put("providerNumber", b.provider.getString("phone"));
        j.put("email", b.email);
        j.put("productSubType", 2);
        j.put("pickupAddress", b.pickupAddress);
        j.put("pickupLocation", new JSONArray().put(b.pickupLng).put(b.pickupLat));
        j.put("dropAddress", b.dropAddress);
        j.put("dropLocation", new JSONArray().put(b.dropLng).put(b.dropLat));
        j.put("cabType", b.product.getString("category"));
        j.put("cabDisplayName", b.product.getString("displayName"));
        j.put("bookingDate", b.bookedAt);
        j.put("providerAttributes", new JSONObject().put("rideTrackingSupported", true));
        j.put("wait", false);
        if ("surge_pricing".equals(status)) {
            double surge = b.product.getDouble("surge");
            j.put("surcharge", new JSONObject().put("name", "Surge").put("type", "multiplier").put("value", surge)
                    .put("description", "Fares are " + surge + "x for high demand"));
            j.put("surgeConfirmUrl", server.baseUrl() + "/api/v2/cabs/surge/" + b.bookingId);
            j.put("displayText", "Fares are higher for high demand");
            return j;
        }
        if (b.driver == null) {
            return j;
        }
        j.put("bookingConfirmed", true);
        j.put("driverName", b.driver.getString("name"));
        j.put("driverNumber", b.driver.getString("number"));
        j.put("driverRating", b.driver.getDouble("rating"));
        j.put("cabNumber", b.driver.getString("cab"));
        j.put("carModel", b.driver.getString("model"));
        double km = roadKm(b.pickupLat, b.pickupLng, b.dropLat, b.dropLng);
        int trip = minutes(b.product, km);
        int stage = java.util.Arrays.asList(STAGES).indexOf(status);
        // The driver comes in from where the cab stood, then drives from the pickup to the drop.
        double share = stage == 0 ? 0.0 : stage == 1 ? 1.0 : stage == 2 ? 1.5 : 2.0;
        double approachKm = b.eta * b.product.getDouble("speedKmph") / 60 / ROAD_FACTOR;
        double startLat = b.pickupLat + approachKm / 111.0;
        double lat = share <= 1 ? startLat + (b.pickupLat - startLat) * share : b.pickupLat + (b.dropLat - b.pickupLat) * (share - 1);
        double lng = share <= 1 ? b.pickupLng : b.pickupLng + (b.dropLng - b.pickupLng) * (share - 1);
        j.put("driverLocation", new JSONObject().put("latitude", lat).put("longitude", lng));
        if (stage == 0) {
            j.put("eta", (double) b.eta);
            j.put("displayText", b.driver.getString("name") + " is on the way");
        } else if (stage == 1) {
            j.put("eta", 0.0);
            j.put("displayText", b.driver.getString("name") + " has arrived");
        } else if (stage == 2) {
            j.put("displayText", "Ride in progress");
            j.put("drop", new JSONObject().put("eta", (double) trip / 2));
        } else {
            double surge = b.surge ? b.product.getDouble("surge") : 1.0;
            double base = b.product.getDouble("minimumFare");
            double distanceFare = Math.max(0, km - b.product.getDouble("minimumKm")) * b.product.getDouble("perKm");
            double timeFare = trip * b.product.getDouble("perMinute");
            double amount = Math.round((base + distanceFare + timeFare) * surge);
            JSONArray breakup = new JSONArray()
                    .put(new JSONObject().put("display_text", "Base fare").put("value", base))
                    .put(new JSONObject().put("display_text", "Distance fare").put("value", Math.round(distanceFare)))
                    .put(new JSONObject().put("display_text", "Ride time fare").put("value", Math.round(timeFare)));
            if (b.surge) {
                breakup.put(new JSONObject().put("display_text", "Surge " + surge + "x").put("value", amount - Math.round(base + distanceFare + timeFare)));
            }
            j.put("fareBreakup", breakup);
            j.put("grandTotal", amount);
            j.put("tripInfo", new JSONObject().put("amount", amount).put("payable_amount", amount)
                    .put("distance", new JSONObject().put("value", Math.round(km * 10) / 10.0).put("unit", "KM"))
                    .put("ride_duration", trip * 60000L));
            j.put("displayText", "Ride completed");
        }
        return j;
    }

    /** A driver of the cab type with no ride going on. */
    private JSONObject freeDriver(JSONObject p, JSONObject product) throws JSONException {
        JSONArray drivers = p.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject driver = drivers.getJSONObject(i);
            boolean busy = !driver.getString("typeId").equals(product.getString("typeId"));
            for (Booking b : bookings.values()) {
                busy |= b.driver == driver && b.status == null && b.stage < STAGES.length - 1 && !"ride_complete".equals(status(b));
            }
            if (!busy) {
                return driver;
            }
        }
        return null;
    }

    // ---- places and maps

    private StubServer.Response namedEntity(StubServer.Request r) throws JSONException {
        Place place = byCode(r.path.substring("/api/v2/namedentity/code/".length()));
        if (place == null || ("R".equals(r.param("type")) != "Train Station".equals(place.category))) {
            return error(404, 404, "No such place");
        }
        return ok(new JSONObject().put("r", place.address()).put("la", place.lat).put("ln", place.lng));
    }

    /** Places to visit, train stations and airports near a point, nearest first, a few of each kind. */
    private StubServer.Response nearby(StubServer.Request r) throws JSONException {
        String[] longlat = r.param("longlat") == null ? null : r.param("longlat").split(",");
        JSONArray result = new JSONArray();
        if (longlat != null) {
            double lng = Double.parseDouble(longlat[0]);
            double lat = Double.parseDouble(longlat[1]);
            int limit = Integer.parseInt(r.param("limit"));
            double radius = Double.parseDouble(r.param("radiusInKm"));
            for (String category : r.param("type").split(",")) {
                JSONArray items = new JSONArray();
                for (Place p : near(lat, lng, radius)) {
                    if (p.category.equals(category) && items.length() < limit) {
                        items.put(new JSONObject().put("_id", new JSONObject().put("$oid", p.id)).put("r", p.address())
                                .put("la", p.lat).put("ln", p.lng));
                    }
                }
                if (items.length() > 0) {
                    result.put(new JSONObject().put(category, new JSONObject().put("items", items)));
                }
            }
        }
        return StubServer.Response.json(new JSONObject().put("exception", false).put("data", result.toString()));
    }

    private StubServer.Response maps(StubServer.Request r) throws JSONException {
        JSONObject answer = new JSONObject();
        List<Place> found = new ArrayList<>();
        switch (r.path) {
            case "/maps/api/place/autocomplete/json": {
                String input = r.param("input").toLowerCase(Locale.ROOT);
                for (Place p : places) {
                    if (p.address().toLowerCase(Locale.ROOT).contains(input)) {
                        found.add(p);
                    }
                }
                if (r.param("location") != null) {
                    String[] at = r.param("location").split(",");
                    found.sort(byDistance(Double.parseDouble(at[0]), Double.parseDouble(at[1])));
                }
                JSONArray predictions = new JSONArray();
                for (Place p : found) {
                    predictions.put(new JSONObject().put("description", p.address()).put("place_id", p.id));
                }
                return StubServer.Response.json(answer.put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("predictions", predictions));
            }
            case "/maps/api/place/details/json":
                for (Place p : places) {
                    if (p.id.equals(r.param("placeid"))) {
                        return StubServer.Response.json(answer.put("status", "OK").put("result", placeJson(p)));
                    }
                }
                return StubServer.Response.json(answer.put("status", "NOT_FOUND"));
            case "/maps/api/geocode/json": {
                if (r.param("latlng") != null) {
                    String[] at = r.param("latlng").split(",");
                    found.addAll(near(Double.parseDouble(at[0]), Double.parseDouble(at[1]), 2));
                } else {
                    for (Place p : places) {
                        if (p.address().equalsIgnoreCase(r.param("address").trim())) {
                            found.add(p);
                        }
                    }
                }
                JSONArray results = new JSONArray();
                for (Place p : found) {
                    results.put(placeJson(p));
                }
                return StubServer.Response.json(answer.put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("results", results));
            }
            case "/maps/api/directions/json": {
                List<double[]> points = new ArrayList<>();
                points.add(point(r.param("origin")));
                String waypoints = r.param("waypoints");
                if (waypoints != null) {
                    for (String w : waypoints.split("\\|")) {
                        if (w.contains(",")) {
                            points.add(point(w));
                        }
                    }
                }
                points.add(point(r.param("destination")));
                JSONObject route = new JSONObject().put("overview_polyline", new JSONObject().put("points", encode(points)));
                return StubServer.Response.json(answer.put("status", "OK").put("routes", new JSONArray().put(route)));
            }
            default:
                return null;
        }
    }

    private static JSONObject placeJson(Place p) throws JSONException {
        return new JSONObject().put("place_id", p.id).put("formatted_address", p.address())
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", p.lat).put("lng", p.lng)));
    }

    private static double[] point(String latLng) {
        String[] at = latLng.split(",");
        return new double[] {Double.parseDouble(at[0]), Double.parseDouble(at[1])};
    }

    /** The maps services' encoded polyline of the points. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    // ---- helpers

    private JSONObject providerJson(JSONObject p) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("_id", p.getInt("id"));
        j.put("name", p.getString("name"));
        j.put("logo", "/img/touch/providers/cab_provider_" + p.getInt("id") + ".png");
        j.put("packageNames", new JSONObject());
        j.put("products", new JSONArray().put(new JSONObject().put("id", 2).put("name", "intracity").put("enabled", true)));
        j.put("online", p.getBoolean("online"));
        j.put("mobileScraping", false);
        j.put("enabled", true);
        j.put("serverBookingSupported", p.getBoolean("online"));
        j.put("countryToContactNumber", new JSONObject().put("IN", new JSONArray()
                .put(new JSONObject().put("type", "support").put("number", p.getString("phone")).put("prefix", "+91"))));
        if (p.getBoolean("signIn")) {
            j.put("authURL", "https://login.cabgo.example/oauth/v2/authorize?response_type=code&client_id=app"
                    + "&redirect_uri=https://www.travelapp.example/cabs");
        }
        j.put("otherAttributes", new JSONObject().put("rideNow", true).put("rideLater", false).put("refundable", true)
                .put("paymentMethodsSupported", p.getJSONArray("paymentMethods").length() > 0).put("couponsSupported", false)
                .put("rideTrackingSupported", true).put("cancellationReasonRequired", false).put("bookingType", "SERVER"));
        return j;
    }

    private JSONObject provider(int id) throws JSONException {
        JSONArray providers = data.getJSONArray("providers");
        for (int i = 0; i < providers.length(); i++) {
            if (providers.getJSONObject(i).getInt("id") == id) {
                return providers.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject product(JSONObject p, String typeId, String displayName) throws JSONException {
        JSONArray products = p.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (product.getString("typeId").equals(typeId) || product.getString("displayName").equalsIgnoreCase(displayName)) {
                return product;
            }
        }
        return null;
    }

    private boolean signedIn(JSONObject p, String accessToken) throws JSONException {
        return !p.getBoolean("signIn") || Integer.valueOf(p.getInt("id")).equals(tokens.get(accessToken));
    }

    /** A pickup is served within 30 km of a known place. */
    private boolean served(double lat, double lng) {
        return !near(lat, lng, 30).isEmpty();
    }

    private List<Place> near(double lat, double lng, double km) {
        List<Place> found = new ArrayList<>();
        for (Place p : places) {
            if (distanceKm(lat, lng, p.lat, p.lng) <= km) {
                found.add(p);
            }
        }
        found.sort(byDistance(lat, lng));
        return found;
    }

    private Place byCode(String code) {
        for (Place p : places) {
            if (!p.code.isEmpty() && p.code.equalsIgnoreCase(code)) {
                return p;
            }
        }
        return null;
    }

    private static Comparator<Place> byDistance(double lat, double lng) {
        return Comparator.comparingDouble(p -> distanceKm(lat, lng, p.lat, p.lng));
    }

    /** Minutes for the nearest cab of a type to reach the pickup, from the type and the pickup. */
    private static int eta(JSONObject product, double lat, double lng) throws JSONException {
        long cell = Math.round(lat * 100) * 31 + Math.round(lng * 100);
        return product.getInt("etaBase") + (int) Math.floorMod(cell + product.getString("typeId").hashCode(), 4L);
    }

    private static int minutes(JSONObject product, double km) throws JSONException {
        return (int) Math.ceil(km / product.getDouble("speedKmph") * 60);
    }

    private static double fare(JSONObject product, double km, int minutes) throws JSONException {
        double fare = product.getDouble("minimumFare") + Math.max(0, km - product.getDouble("minimumKm")) * product.getDouble("perKm")
                + minutes * product.getDouble("perMinute");
        return fare * product.getDouble("surge");
    }

    static double roadKm(double lat1, double lng1, double lat2, double lng2) {
        return distanceKm(lat1, lng1, lat2, lng2) * ROAD_FACTOR;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static StubServer.Response ok(Object data) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("data", data));
    }

    private static StubServer.Response error(int status, int code, String message) throws JSONException {
        return StubServer.Response.json(status, new JSONObject().put("errors", new JSONObject().put("code", code).put("message", message)));
    }
}
