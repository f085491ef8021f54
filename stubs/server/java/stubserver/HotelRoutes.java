package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The hotel paths: city autocomplete, place suggestions (cities, localities, hotels), the availability stream (server-sent
 * events), the polling search (a city's hotels, the search and its polls), similar hotels, review topics,
 * city details, the popular cities and the hotels for you of the home, hotels near a station or an airport, the redirect to a provider's booking page, the wishlist and the cashback claims. Answers are computed
 * from data/hotels (cities with their stations, hotels with rooms, prices and reviews) and from the
 * state kept here (each user's wishlisted hotel ids, which every hotel answer tells, cashback claims and
 * hotel bookings).
 */
final class HotelRoutes {

    private final JSONArray cities;
    private final JSONArray hotels;
    private final StubServer server;
    /** Each user's (email's) saved hotel ids. */
    private final Map<String, Set<String>> wishlists = new HashMap<>();
    private final JSONArray claims;
    /** Each user's (email's) pay-at-hotel bookings, as the booking status path lists them. */
    private final Map<String, List<JSONObject>> bookings = new HashMap<>();
    private int bookingCount;
    /** The polling searches started (by token): the city's xid, nights, rooms and how often each was polled. */
    private final Map<String, JSONObject> searches = new HashMap<>();

    private HotelRoutes(StubServer server) throws JSONException {
        this.server = server;
        cities = new JSONArray(StubServer.data("hotels/cities.json"));
        hotels = new JSONArray(StubServer.data("hotels/hotels.json"));
        claims = new JSONArray(StubServer.data("hotels/claims.json"));
    }

    static void register(StubServer s) {
        try {
            HotelRoutes h = new HotelRoutes(s);
            s.route(null, "/action/content/city", h::autocomplete);
            s.route(null, "/hotels/v1/suggest/places", h::suggest);
            s.route(null, "/hotels/v1/availability", r -> stream(h.availability(r)));
            s.route(null, "/hotels/v1/similar", h::similar);
            s.route(null, "/hotels/v1/reviews/", h::reviewTopics);
            s.route(null, "/api/v2/hotels", h::cityListing);
            s.route(null, "/api/hotels/search/poll/", h::poll);
            s.route(null, "/api/hotels/search", h::search);
            s.route(null, "/hotels/v1/namedentity/cities/popular", h::popularCities);
            s.route(null, "/hotels/v1/namedentity/", h::namedEntity);
            s.route(null, "/hotels/v1/homepage", h::forYou);
            s.route(null, "/hotels/v1/users/wishlist", h::wishlist);
            s.route(null, "/api/v3/hotels/near/city", h::nearStation);
            s.route(null, "/api/v2/trains/", h::station);
            s.route(null, "/api/v2/lists/claims", h::claims);
            s.route(null, "/cashback-claim", h::claimForm);
            s.route(null, "/hotels/v1/provider/redirect", h::redirect);
            s.route(null, "/hotels/book", h::providerPage);
            s.route(null, "/api/v2/hotels/book", h::book);
            s.route(null, "/api/v2/hotels/status", h::bookings);
            s.route(null, "/api/v2/hotels/cancel", h::cancel);
            s.route(null, "/api/v2/hotels", h::nearAirport);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Two events, as a search runs: the hotels found (no prices yet), then the same page priced and completed. */
    private static StubServer.Response stream(JSONObject page) throws JSONException {
        JSONObject found = new JSONObject(page.toString());
        found.getJSONObject("metadata").getJSONObject("stats").put("state", "PROCESSING");
        JSONArray hotels = found.getJSONArray("data");
        for (int i = 0; i < hotels.length(); i++) {
            hotels.getJSONObject(i).remove("hotelMapping");
        }
        return new StubServer.Response(200, "text/event-stream", "event: event\ndata: " + found + "\n\nevent: event\ndata: " + page + "\n\n");
    }

    private JSONObject city(String id) throws JSONException {
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).getString("id").equals(id)) {
                return cities.getJSONObject(i);
            }
        }
        return null;
    }

    private StubServer.Response autocomplete(StubServer.Request r) throws JSONException {
        if (!"hotelCity".equals(r.param("searchFor"))) {
            return null;
        }
        String value = r.param("value") == null ? "" : r.param("value").toLowerCase(Locale.ENGLISH);
        JSONArray found = new JSONArray();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (!value.isEmpty() && c.getString("name").toLowerCase(Locale.ENGLISH).startsWith(value)) {
                found.put(new JSONObject().put("i", c.getInt("xid")).put("_id", c.getString("id"))
                        .put("c", c.getString("name") + ", " + c.getString("state")).put("st", c.getString("state"))
                        .put("cn", c.getString("country")).put("cnt", cityHotels(c.getString("id")).size()));
            }
        }
        return StubServer.Response.json(new JSONObject().put("r", found).put("hr", new JSONArray()));
    }

    /**
     * Places for the typed input, of the asked types (LOCALITY, HOTEL, CITY): cities whose name
     * starts with it, localities (of the hotels) that start with it, at the first such hotel's
     * position, and hotels with a word that starts with it.
     */
    private StubServer.Response suggest(StubServer.Request r) throws JSONException {
        String input = r.param("input") == null ? "" : r.param("input").trim().toLowerCase(Locale.ENGLISH);
        Set<String> types = new LinkedHashSet<>(java.util.Arrays.asList((r.param("types") == null ? "" : r.param("types")).split(",")));
        JSONArray found = new JSONArray();
        if (input.isEmpty()) {
            return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("suggestions", found)));
        }
        for (int i = 0; i < cities.length() && types.contains("CITY"); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (c.getString("name").toLowerCase(Locale.ENGLISH).startsWith(input)) {
                found.put(place(c.getString("id"), c.getString("name"), "CITY", c.getDouble("lat"), c.getDouble("lng"))
                        .put("address", new JSONObject().put("stateName", c.getString("state")).put("country", c.getString("country"))));
            }
        }
        Set<String> localities = new LinkedHashSet<>();
        for (int i = 0; i < hotels.length(); i++) {
            JSONObject h = hotels.getJSONObject(i);
            JSONObject c = city(h.getString("cityId"));
            String locality = h.getString("locality");
            if (types.contains("LOCALITY") && locality.toLowerCase(Locale.ENGLISH).startsWith(input) && localities.add(locality)) {
                found.put(place("l-" + h.getString("id"), locality, "LOCALITY", h.getDouble("lat"), h.getDouble("lng"))
                        .put("address", new JSONObject().put("completeAddress", locality + ", " + c.getString("name") + ", " + c.getString("state"))));
            }
            if (types.contains("HOTEL") && (" " + h.getString("name").toLowerCase(Locale.ENGLISH)).contains(" " + input)) {
                found.put(place(h.getString("id"), h.getString("name"), "HOTEL", h.getDouble("lat"), h.getDouble("lng"))
                        .put("address", new JSONObject().put("cityName", c.getString("name")).put("country", c.getString("country"))));
            }
        }
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("suggestions", found)));
    }

    private static JSONObject place(String id, String name, String type, double lat, double lng) throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("suggestionType", type)
                .put("location", new JSONObject().put("latitude", lat).put("longitude", lng));
    }

    private List<JSONObject> cityHotels(String cityId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < hotels.length(); i++) {
            if (hotels.getJSONObject(i).getString("cityId").equals(cityId)) {
                list.add(hotels.getJSONObject(i));
            }
        }
        return list;
    }

    /** Distance in km between two points (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int nights(StubServer.Request r) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        long ms = f.parse(r.param("checkOut")).getTime() - f.parse(r.param("checkIn")).getTime();
        int n = (int) TimeUnit.MILLISECONDS.toDays(ms);
        if (n < 1) {
            throw new IllegalArgumentException("checkOut must follow checkIn");
        }
        return n;
    }

    /** One page of hotels matching the request: place, stars, price range, sorted as asked. */
    JSONObject availability(StubServer.Request r) throws Exception {
        int nights = nights(r);
        int rooms = r.param("rooms") == null ? 1 : Integer.parseInt(r.param("rooms"));
        List<JSONObject> matched = new ArrayList<>();
        double[] ref = null;
        double maxKm = 10;
        if (r.param("latitudeLongitude") != null) {
            String[] ll = r.param("latitudeLongitude").split(",");
            ref = new double[] {Double.parseDouble(ll[0]), Double.parseDouble(ll[1])};
            if (r.param("distanceRange") != null) {
                maxKm = Double.parseDouble(r.param("distanceRange").split(",")[1]);
            }
        } else if (city(String.valueOf(r.param("locationId"))) != null) {
            // A city search: each hotel's distance is from the city's centre.
            JSONObject centre = city(r.param("locationId"));
            ref = new double[] {centre.getDouble("lat"), centre.getDouble("lng")};
        }
        Set<String> ids = new LinkedHashSet<>();
        if (r.param("hotelIds") != null) {
            for (String id : r.param("hotelIds").split(",")) {
                ids.add(id);
            }
        }
        for (int i = 0; i < hotels.length(); i++) {
            JSONObject h = hotels.getJSONObject(i);
            boolean place = !ids.isEmpty() ? ids.contains(h.getString("id"))
                    : r.param("locationId") != null ? h.getString("cityId").equals(r.param("locationId"))
                    : ref != null && km(ref[0], ref[1], h.getDouble("lat"), h.getDouble("lng")) <= maxKm;
            if (place && stars(r, h) && price(r, h)) {
                matched.add(h);
            }
        }
        final double[] point = ref;
        // The app's sort criteria: DEFAULT (most popular first), PRICE_ASC, PRICE_DESC, CHEAP and BUDGET
        // (cheapest first), DISTANCE (nearest the point first).
        String sort = r.param("sortType") == null ? "DEFAULT" : r.param("sortType");
        Comparator<JSONObject> order;
        if (sort.startsWith("PRICE") || sort.equals("CHEAP") || sort.equals("BUDGET")) {
            order = Comparator.comparingInt(h -> h.optInt("price"));
        } else if (sort.equals("DISTANCE") && point != null) {
            order = Comparator.comparingDouble(h -> km(point[0], point[1], h.optDouble("lat"), h.optDouble("lng")));
        } else {
            order = Comparator.comparingInt((JSONObject h) -> h.optInt("popularity")).reversed();
        }
        if (sort.equals("PRICE_DESC")) {
            order = order.reversed();
        }
        matched.sort(order);
        int pageSize = r.param("pageSize") == null ? 25 : Integer.parseInt(r.param("pageSize"));
        int pageNumber = r.param("pageNumber") == null ? 1 : Integer.parseInt(r.param("pageNumber"));
        JSONArray data = new JSONArray();
        int min = Integer.MAX_VALUE;
        int max = 0;
        int[] starCounts = new int[6];
        Set<String> savedIds = saved(r);
        for (int i = 0; i < matched.size(); i++) {
            JSONObject h = matched.get(i);
            min = Math.min(min, h.getInt("price"));
            max = Math.max(max, h.getInt("price"));
            starCounts[h.getInt("stars")]++;
            if (i >= (pageNumber - 1) * pageSize && i < pageNumber * pageSize) {
                data.put(hotel(savedIds, h, nights, rooms, point));
            }
        }
        JSONArray starRatings = new JSONArray();
        for (int i = 1; i <= 5; i++) {
            starRatings.put(starCounts[i]);
        }
        JSONObject stats = new JSONObject().put("state", "COMPLETED").put("starRatings", starRatings)
                .put("priceRange", new JSONArray().put(matched.isEmpty() ? 0 : min).put(max));
        JSONObject metadata = new JSONObject().put("pageNumber", pageNumber).put("pageSize", pageSize)
                .put("totalPages", Math.max(1, (matched.size() + pageSize - 1) / pageSize)).put("totalCount", matched.size()).put("stats", stats);
        return new JSONObject().put("metadata", metadata).put("data", data);
    }

    private static boolean stars(StubServer.Request r, JSONObject h) throws JSONException {
        if (r.param("starRatings") == null || r.param("starRatings").isEmpty()) {
            return true;
        }
        for (String s : r.param("starRatings").split(",")) {
            if (Integer.parseInt(s.trim()) == h.getInt("stars")) {
                return true;
            }
        }
        return false;
    }

    private static boolean price(StubServer.Request r, JSONObject h) throws JSONException {
        if (r.param("priceRange") == null) {
            return true;
        }
        String[] range = r.param("priceRange").split(",");
        return h.getInt("price") >= Integer.parseInt(range[0]) && h.getInt("price") <= Integer.parseInt(range[1]);
    }

    /** The hotel ids the request's signed-in user saved; none without a sign-in. */
    private Set<String> saved(StubServer.Request r) {
        String email = AuthRoutes.of(server).emailOf(r);
        Set<String> wishlist;
        synchronized (wishlists) {
            wishlist = email == null ? null : wishlists.get(email);
        }
        if (wishlist == null) {
            return new HashSet<>();
        }
        synchronized (wishlist) {
            return new HashSet<>(wishlist);
        }
    }

    /** A hotel as the availability stream sends it, priced for the nights and rooms asked, saved or not by the user. */
    private JSONObject hotel(Set<String> savedIds, JSONObject h, int nights, int rooms, double[] ref) throws JSONException {
        JSONObject city = city(h.getString("cityId"));
        JSONArray prices = new JSONArray();
        JSONArray roomList = h.getJSONArray("rooms");
        for (int i = 0; i < roomList.length(); i++) {
            JSONObject room = roomList.getJSONObject(i);
            int price = room.getInt("price") * rooms;
            prices.put(new JSONObject().put("type", room.getString("type")).put("isBfIncluded", room.getBoolean("breakfast"))
                    .put("isRefundable", room.getBoolean("refundable")).put("roomsAvailable", 5).put("providerRoomId", h.getString("id") + "-" + i)
                    .put("totalAmt", price).put("totalAmtAllNights", price * nights));
        }
        JSONArray images = new JSONArray();
        for (int i = 0; i < h.getJSONArray("images").length(); i++) {
            images.put(new JSONObject().put("uniqueId", h.getJSONArray("images").getString(i)));
        }
        JSONObject out = new JSONObject().put("id", h.getString("id")).put("name", h.getString("name"))
                .put("starRating", new JSONObject().put("actual", h.getInt("stars"))).put("fullAmenities", h.getString("amenities"))
                .put("location", new JSONObject().put("latitude", h.getDouble("lat")).put("longitude", h.getDouble("lng")))
                .put("priceInfo", new JSONObject().put("lowRate", h.getInt("price")))
                .put("address", new JSONObject().put("completeAddress", h.getString("address")).put("locality", h.getString("locality"))
                        .put("cityName", city.getString("name")))
                .put("checkIn", "12:00").put("checkOut", "11:00")
                .put("descriptions", new JSONArray().put(new JSONObject().put("text", h.getString("description"))))
                .put("images", images)
                .put("hotelMapping", new JSONArray().put(new JSONObject().put("providerId", 1).put("providerName", "Direct")
                        .put("redirectionType", "web").put("providerRoomPrices", prices)))
                .put("externalRatings", new JSONArray().put(new JSONObject().put("travellerRatingsReviews", reviews(h))))
                .put("isWishlisted", savedIds.contains(h.getString("id")));
        if (ref != null) {
            out.put("distance", km(ref[0], ref[1], h.getDouble("lat"), h.getDouble("lng")));
        }
        return out;
    }

    /** The traveller reviews of a hotel, with the count of reviews at each rating (1 to 5). */
    private static JSONObject reviews(JSONObject h) throws JSONException {
        JSONArray reviews = h.getJSONArray("reviews");
        JSONArray list = new JSONArray();
        int[] counts = new int[5];
        for (int i = 0; i < reviews.length(); i++) {
            JSONObject v = reviews.getJSONObject(i);
            list.put(new JSONObject().put("userName", v.getString("user")).put("title", v.getString("title"))
                    .put("review", v.getString("text")).put("rating", v.getDouble("rating")).put("publishedDate", v.getString("date")));
            counts[Math.max(1, Math.min(5, (int) Math.round(v.getDouble("rating")))) - 1]++;
        }
        JSONArray ratingBasedCounts = new JSONArray();
        for (int count : counts) {
            ratingBasedCounts.put(count);
        }
        String page = "/hotels/" + h.getString("id") + "/reviews";
        return new JSONObject().put("reviewCount", reviews.length()).put("rankingInfo", "Rated " + h.getDouble("rating") + " of 5")
                .put("totalRating", h.getDouble("rating")).put("ratingBasedCounts", ratingBasedCounts).put("travellerReviews", list)
                .put("allReviewsPageUrl", page).put("writeReviewPageUrl", page + "/new").put("totalRatingImg", "");
    }

    /**
     * A hotel's review topics (/hotels/v1/reviews/{id}): for all its reviews and for each trip type its reviewers
     * gave, the share of the reviews, the hotel's rank for that trip (the mean rating as a score out of 100) and
     * each review's title and text.
     */
    private StubServer.Response reviewTopics(StubServer.Request r) throws JSONException {
        String id = r.path.substring("/hotels/v1/reviews/".length());
        JSONObject h = null;
        for (int i = 0; i < hotels.length(); i++) {
            if (hotels.getJSONObject(i).getString("id").equals(id)) {
                h = hotels.getJSONObject(i);
            }
        }
        if (h == null) {
            return StubServer.Response.json(404, new JSONObject().put("errors", new JSONArray().put("no such hotel")));
        }
        JSONArray reviews = h.getJSONArray("reviews");
        Map<String, List<JSONObject>> byTrip = new java.util.LinkedHashMap<>();
        for (int i = 0; i < reviews.length(); i++) {
            byTrip.computeIfAbsent("all", t -> new ArrayList<>()).add(reviews.getJSONObject(i));
            byTrip.computeIfAbsent(reviews.getJSONObject(i).getString("trip"), t -> new ArrayList<>()).add(reviews.getJSONObject(i));
        }
        JSONArray lists = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> trip : byTrip.entrySet()) {
            double sum = 0;
            JSONArray categories = new JSONArray();
            JSONArray titles = new JSONArray();
            for (JSONObject v : trip.getValue()) {
                sum += v.getDouble("rating");
                titles.put(new JSONObject().put("text", v.getString("title")));
                categories.put(new JSONObject().put("categoryName", v.getString("title")).put("text", v.getString("text"))
                        .put("score", (int) Math.round(v.getDouble("rating") * 20))
                        .put("highlightList", new JSONArray().put(new JSONObject().put("text", v.getString("user")))));
            }
            int n = trip.getValue().size();
            JSONObject rank = new JSONObject().put("categoryName", trip.getKey()).put("score", (int) Math.round(sum / n * 20))
                    .put("text", String.format(Locale.ENGLISH, "Rated %.1f of 5 by %d reviewer(s)", sum / n, n)).put("highlightList", titles);
            lists.put(new JSONObject().put("filter", new JSONObject().put("trip_type", trip.getKey()))
                    .put("reviewsPercent", n * 100 / reviews.length()).put("hotelTypeList", new JSONArray().put(rank))
                    .put("categoryList", categories));
        }
        JSONObject summary = new JSONObject().put("text", h.getString("description"))
                .put("score", String.valueOf((int) Math.round(h.getDouble("rating") * 20)));
        return StubServer.Response.json(new JSONObject().put("hotelId", id).put("id", id).put("tyId", String.valueOf(h.getInt("xid")))
                .put("reviewsCount", reviews.length()).put("summary", summary).put("filteredTopsFlopsList", lists));
    }

    /**
     * A city's hotels as the polling search lists them before prices (/api/v2/hotels?id={cityId}): the
     * city's position, its stations as landmarks and its hotels, most popular first. Other queries pass on.
     */
    private StubServer.Response cityListing(StubServer.Request r) throws JSONException {
        JSONObject city = r.path.equals("/api/v2/hotels") && r.param("id") != null ? city(r.param("id")) : null;
        if (city == null) {
            return null;
        }
        List<JSONObject> list = cityHotels(city.getString("id"));
        list.sort(Comparator.comparingInt((JSONObject h) -> h.optInt("popularity")).reversed());
        JSONArray out = new JSONArray();
        Set<String> savedIds = saved(r);
        for (JSONObject h : list) {
            out.put(new JSONObject().put("id", h.getString("id")).put("xid", h.getInt("xid")).put("name", h.getString("name"))
                    .put("starRating", new JSONObject().put("actual", h.getInt("stars"))).put("fullAmenities", h.getString("amenities"))
                    .put("location", new JSONObject().put("latitude", h.getDouble("lat")).put("longitude", h.getDouble("lng")))
                    .put("address", new JSONObject().put("address1", h.getString("address")).put("cityName", city.getString("name")))
                    .put("externalRatings", new JSONArray().put(new JSONObject().put("travellerRatingsReviews",
                            new JSONObject().put("totalRating", h.getDouble("rating")))))
                    .put("checkIn", "12:00").put("checkOut", "11:00")
                    .put("priceInfo", new JSONObject().put("lowRate", h.getInt("price"))).put("cityId", city.getInt("xid"))
                    .put("isWishlisted", savedIds.contains(h.getString("id"))));
        }
        JSONArray landmarks = new JSONArray();
        JSONArray stations = city.getJSONArray("stations");
        for (int i = 0; i < stations.length(); i++) {
            JSONObject station = stations.getJSONObject(i);
            landmarks.put(new JSONObject().put("name", station.getString("name")).put("latitude", station.getDouble("lat"))
                    .put("longitude", station.getDouble("lng")));
        }
        JSONObject data = new JSONObject().put("cityId", city.getInt("xid")).put("lat", city.getDouble("lat")).put("lng", city.getDouble("lng"))
                .put("cc", "IN").put("landmarks", landmarks).put("hotels", out);
        return StubServer.Response.json(new JSONObject().put("metadata", new JSONObject().put("count", out.length())).put("data", data));
    }

    /** Starts a polling search for a city's hotels on the dates and rooms asked: its token and the provider it polls. */
    private StubServer.Response search(StubServer.Request r) throws Exception {
        JSONObject city = null;
        for (int i = 0; i < cities.length(); i++) {
            if (String.valueOf(cities.getJSONObject(i).getInt("xid")).equals(r.param("cityId"))) {
                city = cities.getJSONObject(i);
            }
        }
        if (city == null) {
            return StubServer.Response.json(404, new JSONObject().put("errors", new JSONArray().put("no such city")));
        }
        String token;
        synchronized (searches) {
            token = "HS" + (searches.size() + 1);
            searches.put(token, new JSONObject().put("cityId", city.getString("id")).put("nights", nights(r))
                    .put("rooms", r.param("rooms") == null ? 1 : Integer.parseInt(r.param("rooms"))).put("polls", 0));
        }
        JSONObject direct = new JSONObject().put("id", "1").put("isha", false).put("name", "Direct").put("shortURL", "direct")
                .put("phNo", "").put("pref", 1).put("redirType", "web");
        return StubServer.Response.json(new JSONObject().put("searchToken", token).put("searchProviders", new JSONArray().put(1))
                .put("providers", new JSONObject().put("1", direct)));
    }

    /**
     * A poll of a running search (/api/hotels/search/poll/{token}): the provider is still searching at the
     * first poll and answers from the second on, with each hotel's rooms priced for a night of the rooms asked.
     */
    private StubServer.Response poll(StubServer.Request r) throws JSONException {
        JSONObject search;
        int polls;
        synchronized (searches) {
            search = searches.get(r.path.substring("/api/hotels/search/poll/".length()));
            if (search == null) {
                return StubServer.Response.json(404, new JSONObject().put("errors", new JSONArray().put("no such search")));
            }
            polls = search.getInt("polls") + 1;
            search.put("polls", polls);
        }
        List<String> asked = java.util.Arrays.asList(String.valueOf(r.param("searchProviderIds")).split(","));
        JSONArray done = new JSONArray();
        JSONObject results = new JSONObject();
        if (polls > 1 && asked.contains("1")) {
            JSONArray offers = new JSONArray();
            for (JSONObject h : cityHotels(search.getString("cityId"))) {
                JSONArray rooms = h.getJSONArray("rooms");
                JSONObject cheapest = rooms.getJSONObject(0);
                JSONArray prices = new JSONArray();
                for (int i = 0; i < rooms.length(); i++) {
                    JSONObject room = rooms.getJSONObject(i);
                    cheapest = room.getInt("price") < cheapest.getInt("price") ? room : cheapest;
                    prices.put(new JSONObject().put("b", room.getInt("price") * search.getInt("rooms")).put("t", 0).put("f", 0)
                            .put("rt", room.getString("type")).put("k", h.getString("id") + "-" + i));
                }
                offers.put(new JSONObject().put("hid", h.getInt("xid")).put("pid", 1).put("cur", "INR")
                        .put("breakfast", cheapest.getBoolean("breakfast")).put("refundable", cheapest.getBoolean("refundable"))
                        .put("prices", prices));
            }
            done.put("1");
            results.put("1", offers);
        }
        return StubServer.Response.json(new JSONObject().put("providers", done).put("results", results));
    }

    private StubServer.Response similar(StubServer.Request r) throws Exception {
        JSONObject target = null;
        for (int i = 0; i < hotels.length(); i++) {
            if (hotels.getJSONObject(i).getString("id").equals(r.param("hotelId"))) {
                target = hotels.getJSONObject(i);
            }
        }
        if (target == null) {
            return StubServer.Response.json(404, new JSONObject().put("errors", new JSONArray().put("no such hotel")));
        }
        int nights = nights(r);
        JSONArray data = new JSONArray();
        Set<String> savedIds = saved(r);
        for (JSONObject h : cityHotels(target.getString("cityId"))) {
            if (!h.getString("id").equals(target.getString("id"))) {
                data.put(hotel(savedIds, h, nights, 1, null));
            }
        }
        JSONObject metadata = new JSONObject().put("pageNumber", 1).put("pageSize", data.length()).put("totalCount", data.length())
                .put("stats", new JSONObject().put("state", "COMPLETED"));
        return stream(new JSONObject().put("metadata", metadata).put("data", data));
    }

    private StubServer.Response namedEntity(StubServer.Request r) throws JSONException {
        JSONObject c = city(r.path.substring("/hotels/v1/namedentity/".length()));
        if (c == null) {
            return StubServer.Response.json(404, new JSONObject().put("errors", new JSONArray().put("no such city")));
        }
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("id", c.getString("id")).put("xid", c.getInt("xid"))
                .put("name", c.getString("name")).put("stateName", c.getString("state")).put("countryName", c.getString("country"))
                .put("latitude", c.getDouble("lat")).put("longitude", c.getDouble("lng"))));
    }

    /** The cities, most popular first (by their hotels' popularity). */
    private StubServer.Response popularCities(StubServer.Request r) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        Map<String, Integer> popularity = new HashMap<>();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            int sum = 0;
            for (JSONObject h : cityHotels(c.getString("id"))) {
                sum += h.optInt("popularity");
            }
            popularity.put(c.getString("id"), sum);
            list.add(c);
        }
        list.sort(Comparator.comparingInt((JSONObject c) -> popularity.get(c.optString("id"))).reversed());
        JSONArray data = new JSONArray();
        for (JSONObject c : list) {
            data.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")).put("stateName", c.getString("state"))
                    .put("countryName", c.getString("country")).put("latitude", c.getDouble("lat")).put("longitude", c.getDouble("lng")));
        }
        return StubServer.Response.json(new JSONObject().put("data", data));
    }

    /** The home's hotels for you: the most popular hotels, priced for the stay asked, as one completed event. */
    private StubServer.Response forYou(StubServer.Request r) throws Exception {
        int nights = nights(r);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < hotels.length(); i++) {
            list.add(hotels.getJSONObject(i));
        }
        list.sort(Comparator.comparingInt((JSONObject h) -> h.optInt("popularity")).reversed());
        JSONArray data = new JSONArray();
        Set<String> savedIds = saved(r);
        for (JSONObject h : list.subList(0, Math.min(10, list.size()))) {
            data.put(hotel(savedIds, h, nights, 1, null));
        }
        JSONObject metadata = new JSONObject().put("pageNumber", 1).put("pageSize", data.length()).put("totalCount", data.length())
                .put("stats", new JSONObject().put("state", "COMPLETED"));
        return new StubServer.Response(200, "text/event-stream",
                "event: event\ndata: " + new JSONObject().put("metadata", metadata).put("data", data) + "\n\n");
    }

    /** Adds or removes a hotel ({hotelId, updateType}), or lists the saved hotels by city. */
    private StubServer.Response wishlist(StubServer.Request r) throws Exception {
        String email = AuthRoutes.of(server).emailOf(r);
        if (email == null) {
            return StubServer.Response.json(401, new JSONObject().put("errors", new JSONArray().put("not signed in")));
        }
        Set<String> wishlist;
        synchronized (wishlists) {
            wishlist = wishlists.computeIfAbsent(email, e -> new LinkedHashSet<>());
        }
        if ("POST".equals(r.method)) {
            JSONObject body = new JSONObject(r.body);
            String id = body.getString("hotelId");
            synchronized (wishlist) {
                if ("add".equalsIgnoreCase(body.getString("updateType"))) {
                    wishlist.add(id);
                } else {
                    wishlist.remove(id);
                }
            }
            return StubServer.Response.json(new JSONObject().put("data", true));
        }
        JSONArray byCity = new JSONArray();
        for (int c = 0; c < cities.length(); c++) {
            JSONObject city = cities.getJSONObject(c);
            JSONArray saved = new JSONArray();
            for (JSONObject h : cityHotels(city.getString("id"))) {
                boolean asked = r.param("locationId") == null || r.param("locationId").equals(city.getString("id"));
                synchronized (wishlist) {
                    if (asked && wishlist.contains(h.getString("id"))) {
                        saved.put(hotel(wishlist, h, 1, 1, null).put("xid", h.getInt("xid")));
                    }
                }
            }
            if (saved.length() > 0) {
                byCity.put(new JSONObject().put("cityId", city.getString("id")).put("cityName", city.getString("name")).put("hotels", saved));
            }
        }
        if (byCity.length() == 0) {
            // Nothing saved: the city asked, with no hotels, in the shape the saved list reads.
            JSONObject city = city(r.param("locationId"));
            byCity.put(new JSONObject().put("cityId", r.param("locationId")).put("cityName", city == null ? null : city.getString("name"))
                    .put("hotels", new JSONArray()));
        }
        return StubServer.Response.json(new JSONObject().put("data", byCity.toString()));
    }

    /** Hotels around a station, nearest first, cheaper than the fare's price when one is given. */
    private StubServer.Response nearStation(StubServer.Request r) throws JSONException {
        String code = r.param("stationcode");
        for (int c = 0; c < cities.length(); c++) {
            JSONObject city = cities.getJSONObject(c);
            JSONArray stations = city.getJSONArray("stations");
            for (int s = 0; s < stations.length(); s++) {
                JSONObject station = stations.getJSONObject(s);
                if (station.getString("code").equalsIgnoreCase(code == null ? "" : code)) {
                    return StubServer.Response.json(new JSONObject().put("data", near(r, city, station)));
                }
            }
        }
        return StubServer.Response.json(404, new JSONObject().put("errors", new JSONArray().put("no such station")));
    }

    /** A station's name and position (/api/v2/trains/{code}), for the hotels around it; other train paths pass on. */
    private StubServer.Response station(StubServer.Request r) throws JSONException {
        String code = r.path.substring("/api/v2/trains/".length());
        for (int c = 0; c < cities.length(); c++) {
            JSONArray stations = cities.getJSONObject(c).getJSONArray("stations");
            for (int s = 0; s < stations.length(); s++) {
                if (stations.getJSONObject(s).getString("code").equalsIgnoreCase(code)) {
                    return StubServer.Response.json(new JSONObject().put("data", stations.getJSONObject(s).toString()));
                }
            }
        }
        return null;
    }

    private JSONObject near(StubServer.Request r, JSONObject city, JSONObject station) throws JSONException {
        final double lat = station.getDouble("lat");
        final double lng = station.getDouble("lng");
        JSONArray out = hotelsNear(r, city, lat, lng);
        JSONObject data = new JSONObject().put("cityId", city.getInt("xid")).put("lat", city.getDouble("lat")).put("lng", city.getDouble("lng"))
                .put("cc", "IN").put("station", new JSONObject().put("name", station.getString("name")).put("code", station.getString("code"))
                        .put("lat", lat).put("lng", lng))
                .put("hotels", out);
        return new JSONObject().put("metadata", new JSONObject().put("count", out.length())).put("data", data);
    }

    /**
     * Hotels around an airport (/api/v2/hotels?airportCode=): the hotels of the city within 50 km of
     * the airport, nearest first, with the airport as the landmark; other /api/v2/hotels paths pass on.
     */
    private StubServer.Response nearAirport(StubServer.Request r) throws Exception {
        String code = r.param("airportCode");
        if (code == null) {
            return null;
        }
        double[] at = null;
        for (String line : StubServer.data("flights/positions.csv").split("\n")) {
            String[] f = line.split(",");
            if (f[0].equalsIgnoreCase(code)) {
                at = new double[] {Double.parseDouble(f[1]), Double.parseDouble(f[2])};
            }
        }
        String name = code;
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(FlightRoutes.AIRPORTS))) {
            if (line.startsWith(code.toUpperCase(Locale.ENGLISH) + ",")) {
                name = line.split(",")[1];
            }
        }
        JSONObject city = null;
        for (int c = 0; at != null && c < cities.length(); c++) {
            JSONObject candidate = cities.getJSONObject(c);
            if (km(at[0], at[1], candidate.getDouble("lat"), candidate.getDouble("lng")) < 50) {
                city = candidate;
            }
        }
        if (city == null) {
            return StubServer.Response.json(404, new JSONObject().put("errors", new JSONArray().put("no hotels near this airport")));
        }
        JSONArray out = hotelsNear(r, city, at[0], at[1]);
        JSONObject data = new JSONObject().put("cityId", city.getInt("xid")).put("lat", city.getDouble("lat")).put("lng", city.getDouble("lng"))
                .put("cc", "IN").put("landmarks", new JSONArray().put(new JSONObject().put("name", name).put("latitude", at[0]).put("longitude", at[1])))
                .put("hotels", out);
        return StubServer.Response.json(new JSONObject().put("metadata", new JSONObject().put("count", out.length())).put("data", data));
    }

    /** The city's hotels nearest the point first, up to the request's limit (10 when none is given). */
    private JSONArray hotelsNear(StubServer.Request r, JSONObject city, double lat, double lng) throws JSONException {
        List<JSONObject> list = cityHotels(city.getString("id"));
        list.sort(Comparator.comparingDouble(h -> km(lat, lng, h.optDouble("lat"), h.optDouble("lng"))));
        int limit = r.param("limit") == null ? 10 : Integer.parseInt(r.param("limit"));
        JSONArray out = new JSONArray();
        Set<String> savedIds = saved(r);
        for (JSONObject h : list) {
            if (out.length() < limit) {
                out.put(new JSONObject().put("id", h.getString("id")).put("xid", h.getInt("xid")).put("name", h.getString("name"))
                        .put("starRating", new JSONObject().put("actual", h.getInt("stars"))).put("fullAmenities", h.getString("amenities"))
                        .put("location", new JSONObject().put("latitude", h.getDouble("lat")).put("longitude", h.getDouble("lng")))
                        .put("priceInfo", new JSONObject().put("lowRate", h.getInt("price"))).put("cityId", city.getInt("xid"))
                        .put("isWishlisted", savedIds.contains(h.getString("id"))));
            }
        }
        return out;
    }

    /** Where a deal goes: the provider's booking page for the room, dates and guests, priced for the stay. */
    private StubServer.Response redirect(StubServer.Request r) throws Exception {
        JSONObject hotel = null;
        for (int i = 0; i < hotels.length(); i++) {
            if (hotels.getJSONObject(i).getString("id").equals(r.param("hotelId"))) {
                hotel = hotels.getJSONObject(i);
            }
        }
        String roomId = r.param("providerRoomId") == null ? "" : r.param("providerRoomId");
        if (hotel == null || !roomId.startsWith(hotel.getString("id") + "-")) {
            return StubServer.Response.json(404, new JSONObject().put("errors", new JSONArray().put("no such room")));
        }
        JSONObject room = hotel.getJSONArray("rooms").getJSONObject(Integer.parseInt(roomId.substring(hotel.getString("id").length() + 1)));
        int rooms = Integer.parseInt(r.param("rooms"));
        int night = room.getInt("price") * rooms;
        JSONObject params = new JSONObject();
        for (String key : new String[] {"hotelId", "providerRoomId", "checkIn", "checkOut", "rooms", "adults", "childs"}) {
            params.put(key, r.param(key));
        }
        params.put("total", String.valueOf(night * nights(r)));
        StringBuilder url = new StringBuilder(server.baseUrl()).append("/hotels/book?");
        for (java.util.Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            url.append(key).append('=').append(java.net.URLEncoder.encode(params.getString(key), "UTF-8")).append('&');
        }
        JSONObject data = new JSONObject().put("providerId", Integer.parseInt(r.param("providerId"))).put("httpMethodType", "GET")
                .put("baseUrl", server.baseUrl() + "/hotels/book").put("completeUrl", url.substring(0, url.length() - 1))
                .put("priceChange", !String.valueOf(night).equals(r.param("roomPrice"))).put("requestParameters", params);
        return StubServer.Response.json(new JSONObject().put("data", data.toString()));
    }

    /** The provider's booking page that a redirect opens. */
    private StubServer.Response providerPage(StubServer.Request r) {
        return StubServer.Response.html("<html><body><h1>Book " + html(r.param("hotelId")) + "</h1><p>Room " + html(r.param("providerRoomId"))
                + ", " + html(r.param("checkIn")) + " to " + html(r.param("checkOut")) + ", " + html(r.param("rooms")) + " room(s): INR "
                + html(r.param("total")) + "</p></body></html>");
    }

    /** The signed-in user's cashback claims, newest first. */
    private StubServer.Response claims(StubServer.Request r) throws JSONException {
        String email = AuthRoutes.of(server).emailOf(r);
        if (email == null) {
            return StubServer.Response.json(401, new JSONObject().put("errors", new JSONArray().put("not signed in")));
        }
        JSONArray mine = new JSONArray();
        synchronized (claims) {
            for (int i = claims.length() - 1; i >= 0; i--) {
                if (email.equalsIgnoreCase(claims.getJSONObject(i).getString("email"))) {
                    mine.put(claims.getJSONObject(i));
                }
            }
        }
        return StubServer.Response.json(new JSONObject().put("data", mine));
    }

    /** The claim form (GET, filled from the app's query) and its submission (POST), which files a new claim. */
    private StubServer.Response claimForm(StubServer.Request r) throws JSONException {
        if ("POST".equals(r.method)) {
            String name = r.param("fullname") == null ? "" : r.param("fullname");
            JSONObject claim = new JSONObject().put("email", r.param("email")).put("bookingId", r.param("bookingId"))
                    .put("type", r.param("type")).put("cashBackStatus", "NEW_ENTRY").put("currency", "INR")
                    .put("cashBack", Integer.parseInt(r.param("cashBack"))).put("creationDate", System.currentTimeMillis())
                    .put("bookingDate", System.currentTimeMillis()).put("firstName", name.split(" ")[0]).put("phNo", r.param("phone"));
            synchronized (claims) {
                claims.put(claim);
            }
            return StubServer.Response.html("<html><body><p>Claim received for booking " + html(r.param("bookingId"))
                    + "</p><script>Android.onClaimSubmittedSuccessfully();</script></body></html>");
        }
        StringBuilder form = new StringBuilder("<html><body><form method=\"post\" action=\"/cashback-claim\">");
        for (String field : new String[] {"fullname", "email", "phone"}) {
            form.append("<input type=\"hidden\" name=\"").append(field).append("\" value=\"").append(html(r.param(field))).append("\">");
        }
        form.append("<p>").append(html(r.param("fullname"))).append("</p>")
                .append("<input name=\"bookingId\" placeholder=\"Booking id\">")
                .append("<select name=\"type\"><option>HOTEL</option><option>FLIGHT</option><option>BUS</option></select>")
                .append("<input name=\"cashBack\" type=\"number\" placeholder=\"Cashback offered\">")
                .append("<button type=\"submit\">Claim</button></form></body></html>");
        return StubServer.Response.html(form.toString());
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static StubServer.Response bookingError(int status, String message) throws JSONException {
        return StubServer.Response.json(status, new JSONObject().put("errors", new JSONObject().put("message", message)));
    }

    /** A pay-at-hotel booking: the hotel by its xid, priced here for the nights and rooms asked; one stay per hotel and dates. */
    private StubServer.Response book(StubServer.Request r) throws Exception {
        String email = AuthRoutes.of(server).emailOf(r);
        if (email == null) {
            return bookingError(401, "NOT_SIGNED_IN");
        }
        JSONObject request = new JSONObject(r.body);
        JSONObject hotel = null;
        for (int i = 0; i < hotels.length(); i++) {
            if (hotels.getJSONObject(i).getInt("xid") == request.optInt("xid")) {
                hotel = hotels.getJSONObject(i);
            }
        }
        if (hotel == null) {
            return bookingError(404, "PROVIDER_HOTEL_ID_NOT_FOUND");
        }
        SimpleDateFormat f = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        long checkIn = f.parse(request.getString("checkIn")).getTime();
        long checkOut = f.parse(request.getString("checkOut")).getTime();
        int nights = (int) TimeUnit.MILLISECONDS.toDays(checkOut - checkIn);
        int rooms = request.optInt("numRoom", 1);
        if (nights < 1 || rooms < 1) {
            return bookingError(400, "INVALID_STAY");
        }
        synchronized (bookings) {
            List<JSONObject> mine = bookings.computeIfAbsent(email, e -> new ArrayList<>());
            for (JSONObject b : mine) {
                JSONObject asked = b.getJSONObject("hotelBookRequest");
                if ("Book".equals(b.getString("action")) && asked.getInt("xid") == hotel.getInt("xid")
                        && f.parse(asked.getString("checkIn")).getTime() < checkOut && checkIn < f.parse(asked.getString("checkOut")).getTime()) {
                    return bookingError(409, "BOOKING_FOR_SAME_HOTEL_INTERVAL");
                }
            }
            JSONObject city = city(hotel.getString("cityId"));
            JSONObject response = new JSONObject().put("bookingId", "HB" + (1001 + bookingCount++)).put("bookingStatus", "CONFIRMED")
                    .put("providerHotelId", hotel.getString("id")).put("total", hotel.getInt("price") * nights * rooms)
                    .put("presentationMessage", "Stay at " + hotel.getString("name"));
            mine.add(new JSONObject().put("productType", request.optInt("productType", 9)).put("providerId", request.optInt("providerId"))
                    .put("action", "Book").put("hotelBookRequest", request).put("hotelBookResponse", response)
                    .put("hotelDetails", new JSONObject().put("name", hotel.getString("name")).put("thumbImage", hotel.getJSONArray("images").isNull(0) ? null : server.baseUrl() + "/hotels/images/" + hotel.getJSONArray("images").getString(0))
                            .put("address", new JSONObject().put("cityName", city.getString("name")).put("locality", hotel.getString("locality")))
                            .put("location", new JSONObject().put("latitude", String.valueOf(hotel.getDouble("lat"))).put("longitude", String.valueOf(hotel.getDouble("lng"))))));
            return StubServer.Response.json(new JSONObject().put("data", new JSONObject(response.toString()).put("success", true)));
        }
    }

    private StubServer.Response bookings(StubServer.Request r) throws Exception {
        String email = AuthRoutes.of(server).emailOf(r);
        if (email == null) {
            return bookingError(401, "NOT_SIGNED_IN");
        }
        synchronized (bookings) {
            return StubServer.Response.json(new JSONObject().put("data", new JSONArray(bookings.getOrDefault(email, new ArrayList<>()))));
        }
    }

    private StubServer.Response cancel(StubServer.Request r) throws Exception {
        String email = AuthRoutes.of(server).emailOf(r);
        String id = new JSONObject(r.body).optString("bookingId");
        synchronized (bookings) {
            for (JSONObject b : bookings.getOrDefault(email, new ArrayList<>())) {
                JSONObject response = b.getJSONObject("hotelBookResponse");
                if (response.getString("bookingId").equals(id) && "Book".equals(b.getString("action"))) {
                    b.put("action", "Cancel");
                    response.put("bookingStatus", "CANCELLED");
                    return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("bookingId", id)));
                }
            }
        }
        return bookingError(404, "BOOKING_NOT_FOUND");
    }
}
