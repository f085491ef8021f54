package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.RailwayData.Row;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * The train paths of the server replacement: station and train search, train information and
 * schedules, trains between stations, availability, fares, platforms, cancellation charges,
 * ratings and reviews, alternate routes, and the railway enquiry pages (fare, seat availability)
 * as HTML. Answers are computed from {@link RailwayData} and the reviews, votes and platform
 * reports this server keeps.
 */
final class TrainRoutes {

    private static final String RAILWAY_HOST = "www.indianrail.gov.in";
    private static final String[] DAY_NAMES = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    private final RailwayData data = RailwayData.get();
    /** Reviews by "train:NO" or "station:CODE", newest first. */
    private final Map<String, List<JSONObject>> reviews = new ConcurrentHashMap<>();
    /** Platforms reported by users, by "train|station". */
    private final Map<String, Integer> platforms = new ConcurrentHashMap<>();
    private int reviewIds;

    private TrainRoutes() {
    }

    static void register(StubServer s) {
        RailwayData.reset();
        TrainRoutes t = new TrainRoutes();
        s.route(null, "/action/content/", t::content);
        s.route(null, "/api/v2/trains/", t::trains);
        s.route(null, "/rest/content/train/", t::ratings);
        s.route(null, "/v2/api/a2b/", t::a2b);
        s.route(null, "/ixi-api/train/stations", r -> {
            JSONObject names = new JSONObject();
            for (String code : r.param("codes").split(",")) {
                Row st = t.data.stations.get(code.trim().toUpperCase());
                if (st != null) {
                    names.put(st.s("code"), st.s("name"));
                }
            }
            return Response.json(new JSONObject().put("stations", names));
        });
        s.route(RAILWAY_HOST, "/", t::railwayPages);
    }

    // Station and train search.

    private Response content(Request r) throws JSONException {
        JSONArray result = new JSONArray();
        String searchFor = r.param("searchFor");
        // The nearby search takes "lat,lng"; a name or code typed (the station alarm's search) is searched as text.
        if ("trainstations".equals(searchFor) || "trainstationsLatLon".equals(searchFor)
                && !r.param("value").matches("\\s*-?[\\d.]+\\s*,\\s*-?[\\d.]+\\s*")) {
            String q = r.param("value").trim().toLowerCase(Locale.US);
            for (Row st : data.stations.values()) {
                if (st.s("code").toLowerCase(Locale.US).startsWith(q) || st.s("name").toLowerCase(Locale.US).contains(q)
                        || st.s("city").toLowerCase(Locale.US).startsWith(q)) {
                    result.put(station(st));
                }
            }
        } else if ("trainstationsLatLon".equals(searchFor)) {
            String[] latLng = r.param("value").split(",");
            double lat = Double.parseDouble(latLng[0]);
            double lng = Double.parseDouble(latLng[1]);
            List<Row> near = new ArrayList<>(data.stations.values());
            near.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
            for (Row st : near.subList(0, Math.min(5, near.size()))) {
                result.put(station(st));
            }
        } else if ("getTrainByNameOrCode".equals(searchFor)) {
            String q = r.param("nameOrCode").trim().toLowerCase(Locale.US);
            for (Row tr : data.trains.values()) {
                if (tr.s("number").startsWith(q) || tr.s("name").toLowerCase(Locale.US).contains(q)) {
                    List<Row> stops = data.schedules.get(tr.s("number"));
                    Row from = data.stations.get(stops.get(0).s("station"));
                    Row to = data.stations.get(stops.get(stops.size() - 1).s("station"));
                    result.put(new JSONObject().put("n", tr.s("name")).put("c", tr.s("number"))
                            .put("origin", from.s("code")).put("originName", from.s("name"))
                            .put("destination", to.s("code")).put("destinationName", to.s("name")));
                }
            }
        } else {
            return null;
        }
        return Response.json(result);
    }

    private static JSONObject station(Row st) throws JSONException {
        return new JSONObject().put("e", st.s("name") + " (" + st.s("code") + ")").put("a", st.s("code")).put("c", st.s("city")).put("xid", st.s("cityId"))
                .put("lat", st.s("lat")).put("lon", st.s("lng"));
    }

    private static double distance(Row st, double lat, double lng) {
        return Math.hypot(st.d("lat") - lat, st.d("lng") - lng);
    }

    // Train information, schedules, between stations, availability, fares, platforms, charges.

    private Response trains(Request r) throws Exception {
        String[] p = r.path.substring("/api/v2/trains/".length()).split("/");
        switch (p[0]) {
            case "info":
                return data.trains.containsKey(p[1]) ? ok(trainInfo(p[1])) : error(404, "Train not found");
            case "schedule":
                return data.trains.containsKey(p[1]) ? ok(new JSONObject().put("schedules", schedule(p[1]))) : error(404, "Train not found");
            case "detailedInfo":
                return data.trains.containsKey(p[1])
                        ? ok(new JSONObject().put("info", trainInfo(p[1])).put("schedules", schedule(p[1]))) : error(404, "Train not found");
            case "between":
                return between(r);
            case "availability":
                if ("POST".equals(r.method)) {
                    return Response.json(new JSONObject().put("exception", false).put("data", new JSONArray(r.body).length()));
                }
                return p.length > 1 && "month".equals(p[1]) ? monthAvailability(r) : availability(r);
            case "fare":
                return fare(r);
            case "platform":
                String train = r.param("trainNo");
                String code = r.param("stationCode");
                if (data.stop(train, code) == null) {
                    return error(400, "The train does not stop at this station");
                }
                platforms.put(train + "|" + code.toUpperCase(), Integer.parseInt(r.param("platformNo")));
                return ok(new JSONObject().put("platform", platforms.get(train + "|" + code.toUpperCase())));
            case "cancellationCharge":
                return cancellationCharge(r);
            default:
                return null;
        }
    }

    private JSONObject trainInfo(String number) throws JSONException {
        Row tr = data.trains.get(number);
        List<Row> stops = data.schedules.get(number);
        JSONArray days = new JSONArray();
        StringBuilder doo = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (tr.s("days").charAt(i) == '1') {
                doo.append(doo.length() > 0 ? "," : "").append(DAY_NAMES[i]);
            }
        }
        JSONObject info = new JSONObject().put("code", number).put("localName", tr.s("name"))
                .put("origin", stationRef(stops.get(0).s("station")))
                .put("destination", stationRef(stops.get(stops.size() - 1).s("station")))
                .put("trainClassTypes", new JSONArray(tr.s("classes").split(":"))).put("doo", doo.toString())
                .put("pantry", Boolean.parseBoolean(tr.s("pantry"))).put("catering", Boolean.parseBoolean(tr.s("pantry")))
                .put("enabled", true).put("trainType", tr.s("type")).put("rakeType", tr.s("rake"))
                .put("locomotive", composition(number, tr.s("classes").split(":")));
        double[] rating = aggregate("train:" + number);
        if (rating[5] > 0) {
            info.put("averageRating", String.format(Locale.US, "%.1f", rating[0]));
        }
        return info;
    }

    /**
     * The train's coaches from the engine back, "number,type" joined by ":": for each class as many
     * coaches as its seats (all quotas) fill, numbered by class letter, with a luggage van at each end.
     */
    private String composition(String number, String[] classes) {
        StringBuilder coaches = new StringBuilder("L,ENG:SLR,SLR");
        for (int i = classes.length - 1; i >= 0; i--) {
            int seats = 0;
            for (Map.Entry<String, Integer> e : data.seats.entrySet()) {
                if (e.getKey().startsWith(number + "|" + classes[i] + "|")) {
                    seats += e.getValue();
                }
            }
            int perCoach = COACH_SEATS.getOrDefault(classes[i], 72);
            for (int c = 1; c <= Math.max(1, (seats + perCoach - 1) / perCoach); c++) {
                coaches.append(':').append(COACH_LETTERS.getOrDefault(classes[i], classes[i])).append(c).append(',').append(classes[i]);
            }
        }
        return coaches.append(":SLR,SLR").toString();
    }

    private static final Map<String, Integer> COACH_SEATS = new HashMap<>();
    private static final Map<String, String> COACH_LETTERS = new HashMap<>();

    static {
        String[][] coaches = {{"1A", "H", "24"}, {"2A", "A", "48"}, {"3A", "B", "64"}, {"3E", "M", "72"}, {"SL", "S", "72"},
                {"CC", "C", "78"}, {"EC", "E", "56"}, {"2S", "D", "108"}};
        for (String[] c : coaches) {
            COACH_LETTERS.put(c[0], c[1]);
            COACH_SEATS.put(c[0], Integer.parseInt(c[2]));
        }
    }

    private JSONObject stationRef(String code) throws JSONException {
        Row st = data.stations.get(code);
        return new JSONObject().put("code", code).put("localName", st.s("name"))
                .put("latitude", st.d("lat")).put("longitude", st.d("lng"));
    }

    private JSONArray schedule(String number) throws JSONException {
        JSONArray list = new JSONArray();
        for (Row stop : data.schedules.get(number)) {
            JSONObject s = new JSONObject().put("routeNo", 1).put("distance", stop.i("distance"))
                    .put("dayOfArrival", stop.i("day")).put("dayOfDeparture", stop.i("day"))
                    .put("destination", stationRef(stop.s("station")))
                    .put("ifHalts", !stop.s("arrive").isEmpty() && !stop.s("depart").isEmpty());
            if (!stop.s("arrive").isEmpty()) {
                s.put("dstArrive", stop.s("arrive") + ":00");
            }
            if (!stop.s("depart").isEmpty()) {
                s.put("orgDepart", stop.s("depart") + ":00");
            }
            s.put("platform", platforms.getOrDefault(number + "|" + stop.s("station"), stop.i("platform")));
            list.put(s);
        }
        return list;
    }

    private Response between(Request r) throws Exception {
        List<String> origins = stationCodes(r.param("origin"));
        List<String> destinations = stationCodes(r.param("destination"));
        if (origins.isEmpty() || destinations.isEmpty()) {
            return error(400, "Unknown station");
        }
        Date date = r.param("date") == null ? null : parseDate(r.param("date"));
        JSONArray list = new JSONArray();
        for (String origin : origins) {
            for (String destination : destinations) {
                between(list, origin, destination, date);
            }
        }
        return Response.json(new JSONObject().put("data", list));
    }

    /**
     * The stations a search names: a station code, or a station or city name; "X-All" stands for
     * every station of X's city.
     */
    private List<String> stationCodes(String query) {
        List<String> codes = new ArrayList<>();
        boolean all = query.toUpperCase(Locale.US).endsWith("-ALL");
        String q = all ? query.substring(0, query.length() - 4).trim() : query.trim();
        for (Row st : data.stations.values()) {
            if (st.s("code").equalsIgnoreCase(q) || st.s("name").equalsIgnoreCase(q) || st.s("city").equalsIgnoreCase(q)) {
                for (Row other : all ? stationsOf(st) : java.util.Collections.singletonList(st)) {
                    if (!codes.contains(other.s("code"))) {
                        codes.add(other.s("code"));
                    }
                }
            }
        }
        return codes;
    }

    private void between(JSONArray list, String origin, String destination, Date date) throws JSONException {
        for (String number : data.trainsBetween(origin, destination, date)) {
            Row tr = data.trains.get(number);
            Row from = data.stop(number, origin);
            Row to = data.stop(number, destination);
            Date depart = date != null ? date : new Date();
            Date arrive = RailwayData.addDays(depart, to.i("day") - from.i("day"));
            int km = data.distance(number, origin, destination);
            JSONObject fares = new JSONObject();
            for (String cls : tr.s("classes").split(":")) {
                Map<String, Integer> f = data.fare(number, cls, km, "GN");
                fares.put(cls, new JSONObject().put("baseFare", f.get("baseFare"))
                        .put("railwayCharges", f.get("reservation") + f.get("superfast"))
                        .put("serviceCharge", f.get("gst")).put("cateringCharges", f.get("catering")));
            }
            JSONObject attributes = new JSONObject().put("number", number).put("localName", tr.s("name"))
                    .put("type", tr.s("type")).put("daysOfOperation", tr.s("days")).put("dayOfJourney", from.i("day"))
                    .put("departTime", from.s("depart") + ":00").put("arrivalTime", to.s("arrive") + ":00")
                    .put("fareClasses", new JSONArray(tr.s("classes").split(":")));
            double[] rating = aggregate("train:" + number);
            if (rating[5] > 0) {
                attributes.put("averageRating", String.format(Locale.US, "%.1f", rating[0]));
            }
            list.put(new JSONObject().put("board", origin).put("boardStation", data.stations.get(origin).s("name"))
                    .put("deboard", destination).put("deboardStation", data.stations.get(destination).s("name"))
                    .put("departDate", format(depart, "yyyy-MM-dd")).put("arrivalDate", format(arrive, "yyyy-MM-dd"))
                    .put("stationsElapsed", String.valueOf(to.i("stop") - from.i("stop")))
                    .put("attributes", attributes).put("fares", fares));
        }
    }

    /** One cell of availability: a = status text, p = confirmation chance, t = when it was computed. */
    private JSONObject cell(String train, String cls, String quota, Date date) throws JSONException {
        int free = data.free(train, cls, quota, format(date, "ddMMyyyy"));
        return new JSONObject().put("a", data.status(free, quota)).put("p", RailwayData.prediction(free))
                .put("t", System.currentTimeMillis());
    }

    private Response availability(Request r) throws Exception {
        String origin = r.param("originCode");
        String destination = r.param("destinationCode");
        String train = r.param("trainNumber");
        Date date = parseDate(r.param("travelDate"));
        JSONObject result = new JSONObject();
        if (train != null && !train.isEmpty()) {
            if (!data.trainsBetween(origin, destination, null).contains(train)) {
                return error(400, "The train does not run between these stations");
            }
            Row from = data.stop(train, origin);
            if (!data.runsFromOrigin(train, data.originDate(from, date))) {
                return error(400, "The train does not run on this date");
            }
            String quota = r.param("quota") == null ? "GN" : r.param("quota");
            for (String cls : classes(train, r.param("bookingClass"))) {
                result.put(cls + "|" + quota, cell(train, cls, quota, date));
            }
        } else {
            for (String number : data.trainsBetween(origin, destination, date)) {
                JSONObject byClass = new JSONObject();
                for (String cls : classes(number, null)) {
                    byClass.put(cls + "|GN", cell(number, cls, "GN", date));
                }
                result.put(number, byClass);
            }
        }
        return ok(result);
    }

    private List<String> classes(String train, String only) {
        List<String> list = new ArrayList<>();
        for (String cls : data.trains.get(train).s("classes").split(":")) {
            if (only == null || only.isEmpty() || only.equalsIgnoreCase("all") || only.equalsIgnoreCase(cls)) {
                list.add(cls);
            }
        }
        return list;
    }

    private Response monthAvailability(Request r) throws Exception {
        String origin = r.param("originCode");
        String train = r.param("trainNumber");
        if (!data.trains.containsKey(train) || data.stop(train, origin) == null) {
            return error(400, "Unknown train or station");
        }
        String quota = r.param("quota") == null ? "GN" : r.param("quota");
        Row from = data.stop(train, origin);
        JSONObject result = new JSONObject();
        Date today = startOfDay(new Date());
        for (int i = 0; i < 120; i++) {
            Date date = RailwayData.addDays(today, i);
            if (data.runsFromOrigin(train, data.originDate(from, date))) {
                JSONObject byClass = new JSONObject();
                for (String cls : classes(train, r.param("bookingClass"))) {
                    byClass.put(cls + "|" + quota, cell(train, cls, quota, date));
                }
                result.put(format(date, "ddMMyyyy"), byClass);
            }
        }
        return ok(result);
    }

    private Response fare(Request r) throws Exception {
        String train = r.param("trainNo");
        String origin = r.param("orgCode");
        String destination = r.param("destCode");
        if (!data.trains.containsKey(train) || !data.trainsBetween(origin, destination, null).contains(train)) {
            return error(400, "The train does not run between these stations");
        }
        int km = data.distance(train, origin, destination);
        JSONObject fares = new JSONObject();
        for (String cls : classes(train, null)) {
            Map<String, Integer> f = data.fare(train, cls, km, "GN");
            fares.put(cls, new JSONObject().put("baseFare", f.get("total"))
                    .put("extraFare", data.fare(train, cls, km, "TQ").get("tatkal")));
        }
        return ok(new JSONObject().put("distance", km).put("fares", fares));
    }

    /**
     * Charges for cancelling a ticket: a confirmed one pays the flat charge of its class per
     * passenger until 48 hours before departure, then a quarter of the fare (at least the flat
     * charge) until 12 hours, half until 4 hours, and gets nothing back after that; a waiting or
     * RAC ticket pays the clerkage until 30 minutes before departure.
     */
    private Response cancellationCharge(Request r) throws Exception {
        long journey = Long.parseLong(r.param("journeyDate"));
        int passengers = Integer.parseInt(r.param("passengers"));
        String cls = r.param("class");
        long amount = Long.parseLong(r.param("amount"));
        Row f = data.fares.get(cls);
        if (f == null) {
            return error(400, "Unknown class");
        }
        String status = r.param("pnrStatus");
        String quota = r.param("quota") == null ? "GN" : r.param("quota");
        long hour = 3600_000L;
        JSONArray charges = new JSONArray();
        if (status == null || "CNF".equals(status)) {
            long flat = Math.min(amount, (long) f.i("clerkage") * passengers);
            JSONObject steps = new JSONObject()
                    .put(String.valueOf(journey - 48 * hour), Math.min(amount, Math.max(flat, amount / 4)))
                    .put(String.valueOf(journey - 12 * hour), Math.min(amount, Math.max(flat, amount / 2)))
                    .put(String.valueOf(journey - 4 * hour), amount);
            charges.put(new JSONObject().put("status", "CNF").put("quota", quota).put("minCharge", flat).put("charges", steps));
        }
        if (status == null || "OTHER".equals(status)) {
            long clerkage = Math.min(amount, 60L * passengers);
            charges.put(new JSONObject().put("status", "OTHER").put("quota", quota).put("minCharge", clerkage)
                    .put("charges", new JSONObject().put(String.valueOf(journey - hour / 2), amount)));
        }
        return ok(new JSONObject().put("class", cls).put("charge", charges));
    }

    // Ratings, reviews and votes.

    private Response ratings(Request r) throws Exception {
        String method = r.path.substring("/rest/content/train/".length());
        String user = r.headers.getOrDefault("authorization", "guest");
        if (method.startsWith("fetchTrainRating/")) {
            return Response.json(ratingAndReviews("train:" + method.substring(17), user, true));
        } else if (method.startsWith("fetchTrainStationRating/")) {
            return Response.json(ratingAndReviews("station:" + method.substring(24).toUpperCase(), user, false));
        } else if (method.startsWith("fetchTrainReviews") || method.startsWith("fetchTrainStationReviews")) {
            String key = r.param("trainNumber") != null ? "train:" + r.param("trainNumber") : "station:" + r.param("stationCode").toUpperCase();
            List<JSONObject> list = new ArrayList<>(reviews.getOrDefault(key, new ArrayList<>()));
            if ("rating".equals(r.param("sort"))) {
                list.sort((a, b) -> Double.compare(b.optDouble("or"), a.optDouble("or")));
            }
            int skip = r.param("skip") == null ? 0 : Integer.parseInt(r.param("skip"));
            int limit = r.param("limit") == null ? 10 : Integer.parseInt(r.param("limit"));
            return Response.json(new JSONObject().put("result", new JSONArray(list.subList(Math.min(skip, list.size()), Math.min(skip + limit, list.size())))));
        } else if (method.equals("addTrainRating") || method.equals("addTrainStationRating")) {
            boolean train = method.equals("addTrainRating");
            String key = train ? "train:" + r.param("tn") : "station:" + r.param("sc").toUpperCase();
            if (train ? !data.trains.containsKey(r.param("tn")) : !data.stations.containsKey(r.param("sc").toUpperCase())) {
                return Response.json(new JSONObject().put("exception", true).put("message", "Unknown train or station"));
            }
            JSONObject review = new JSONObject().put("_id", new JSONObject().put("$oid", String.format("r%06d", ++reviewIds)))
                    .put("user", user).put("likes", 0).put("dislikes", 0).put("spam", 0);
            for (String k : train ? new String[] {"or", "cr", "otr", "cfr", "fr"} : new String[] {"or", "cr", "sr", "fr"}) {
                review.put(k, r.param(k) == null ? 0 : Double.parseDouble(r.param(k)));
            }
            review.put("r", new JSONArray().put(new JSONObject().put("t", r.param("text") == null ? "" : r.param("text"))
                    .put("un", "Traveller").put("cd", format(new Date(), "yyyy-MM-dd HH:mm:ss"))));
            List<JSONObject> list = reviews.computeIfAbsent(key, k -> new ArrayList<>());
            list.removeIf(o -> user.equals(o.optString("user")));
            list.add(0, review);
            return Response.json(ratingAndReviews(key, user, train));
        } else if (method.equals("updateTrainReview") || method.equals("updateTrainStationReview")) {
            for (List<JSONObject> list : reviews.values()) {
                for (JSONObject review : list) {
                    if (review.getJSONObject("_id").getString("$oid").equals(r.param("rid"))) {
                        for (String vote : new String[] {"like", "dislike", "spam"}) {
                            if ("true".equals(r.param(vote))) {
                                review.put(vote.equals("spam") ? vote : vote + "s", review.getInt(vote.equals("spam") ? vote : vote + "s") + 1);
                            }
                        }
                        return Response.json(new JSONObject().put("exception", false).put("likes", review.getInt("likes")));
                    }
                }
            }
            return Response.json(new JSONObject().put("exception", true).put("message", "No such review"));
        }
        return null;
    }

    /** The averages of or, cr, otr/sr, cfr, fr and the count of the reviews under a key. */
    private double[] aggregate(String key) {
        double[] sum = new double[6];
        String[] keys = {"or", "cr", "otr", "cfr", "fr", "sr"};
        List<JSONObject> list = reviews.getOrDefault(key, new ArrayList<>());
        for (JSONObject review : list) {
            for (int i = 0; i < 5; i++) {
                sum[i] += review.optDouble(keys[i == 2 && key.startsWith("station") ? 5 : i], 0);
            }
        }
        for (int i = 0; i < 5; i++) {
            sum[i] = list.isEmpty() ? 0 : sum[i] / list.size();
        }
        sum[5] = list.size();
        return sum;
    }

    private JSONObject ratingAndReviews(String key, String user, boolean train) throws JSONException {
        double[] a = aggregate(key);
        JSONObject rating = new JSONObject().put("or", a[0]).put("cr", a[1]).put("fr", a[4]).put("count", (int) a[5]);
        if (train) {
            rating.put("otr", a[2]).put("cfr", a[3]);
        } else {
            rating.put("sr", a[2]);
        }
        List<JSONObject> list = reviews.getOrDefault(key, new ArrayList<>());
        JSONObject out = new JSONObject().put("exception", false)
                .put("rating", new JSONObject().put("result", a[5] > 0 ? new JSONArray().put(rating) : new JSONArray()))
                .put("reviews", new JSONObject().put("result", new JSONArray(list.subList(0, Math.min(5, list.size())))));
        for (JSONObject review : list) {
            if (user.equals(review.optString("user"))) {
                JSONObject mine = new JSONObject(review.toString()).put("count", 1);
                out.put("userRating", new JSONObject().put("result", new JSONArray().put(mine)))
                        .put("userReviews", new JSONObject().put("result", new JSONArray().put(mine)));
            }
        }
        return out;
    }

    // Alternate routes between two cities: direct trains, or two trains with a change.

    private Response a2b(Request r) throws Exception {
        String[] p = r.path.substring("/v2/api/a2b/".length()).split("/");
        Row from = city(p[0]);
        Row to = city(p[1]);
        if (from == null || to == null) {
            return Response.json(new JSONObject().put("exception", true));
        }
        JSONArray routes = new JSONArray();
        List<String> direct = new ArrayList<>();
        for (Row o : stationsOf(from)) {
            for (Row d : stationsOf(to)) {
                for (String train : data.trainsBetween(o.s("code"), d.s("code"), null)) {
                    direct.add(train);
                    routes.put(route(new JSONArray().put(leg(train, o, d)), new JSONArray()));
                }
            }
        }
        for (Row o : stationsOf(from)) {
            for (Row via : data.stations.values()) {
                for (Row d : stationsOf(to)) {
                    for (String first : data.trainsBetween(o.s("code"), via.s("code"), null)) {
                        for (String second : data.trainsBetween(via.s("code"), d.s("code"), null)) {
                            if (!first.equals(second) && !direct.contains(first) && !direct.contains(second)) {
                                routes.put(route(new JSONArray().put(leg(first, o, via)).put(leg(second, via, d)),
                                        new JSONArray().put(via.s("city"))));
                            }
                        }
                    }
                }
            }
        }
        return Response.json(new JSONObject().put("exception", false).put("data", new JSONObject()
                .put("origin", cityJson(from)).put("dest", cityJson(to)).put("routes", routes)));
    }

    private Row city(String id) {
        for (Row st : data.stations.values()) {
            if (st.s("cityId").equals(id) || st.s("code").equalsIgnoreCase(id)) {
                return st;
            }
        }
        return null;
    }

    private List<Row> stationsOf(Row city) {
        List<Row> list = new ArrayList<>();
        for (Row st : data.stations.values()) {
            if (st.s("cityId").equals(city.s("cityId"))) {
                list.add(st);
            }
        }
        return list;
    }

    private static JSONObject cityJson(Row st) throws JSONException {
        return new JSONObject().put("id", Long.parseLong(st.s("cityId"))).put("name", st.s("city"))
                .put("lat", st.d("lat")).put("lng", st.d("lng")).put("st", st.s("state")).put("co", "India");
    }

    private JSONObject leg(String train, Row o, Row d) throws JSONException {
        Row from = data.stop(train, o.s("code"));
        Row to = data.stop(train, d.s("code"));
        long minutes = (to.i("day") - from.i("day")) * 1440L + minutes(to.s("arrive")) - minutes(from.s("depart"));
        JSONObject carrier = new JSONObject().put("oc", o.s("code")).put("dc", d.s("code"))
                .put("dep", from.s("depart")).put("arr", to.s("arrive")).put("dur", minutes / 60 + "h " + minutes % 60 + "m")
                .put("cn", data.trains.get(train).s("name")).put("cc", train);
        String cheapest = data.trains.get(train).s("classes").split(":")[0];
        return new JSONObject().put("oid", Long.parseLong(o.s("cityId"))).put("did", Long.parseLong(d.s("cityId")))
                .put("on", o.s("city")).put("dn", d.s("city")).put("m", "train").put("fc", train)
                .put("carriers", new JSONArray().put(carrier)).put("t", minutes)
                .put("p", data.fare(train, cheapest, data.distance(train, o.s("code"), d.s("code")), "GN").get("total"))
                .put("km", data.distance(train, o.s("code"), d.s("code")));
    }

    private static JSONObject route(JSONArray legs, JSONArray via) throws JSONException {
        long km = 0;
        long price = 0;
        for (int i = 0; i < legs.length(); i++) {
            km += legs.getJSONObject(i).getLong("km");
            price += legs.getJSONObject(i).getLong("p");
        }
        return new JSONObject().put("sub", legs).put("modes", new JSONArray().put("train")).put("via", via)
                .put("td", km).put("tp", price);
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    // The railway enquiry pages: fare enquiry and seat availability, as HTML tables.

    private Response railwayPages(Request r) throws Exception {
        if (r.path.contains("curbkg")) {
            return null; // current booking: StatusRoutes
        }
        if (r.path.endsWith("seat_Avail.html")) {
            return Response.html("<html><body><form method=\"post\" action=\"http://" + RAILWAY_HOST
                    + "/cgi_bin/inet_accavl_cgi_10251.cgi\"><input name=\"lccp_trnno\"/></form></body></html>");
        }
        String train = r.param("lccp_trnno");
        String origin = r.param("lccp_srccode");
        String destination = r.param("lccp_dstncode");
        if (train == null || !data.trainsBetween(origin, destination, null).contains(train)) {
            return Response.html("<html><body><p>Train does not run between these stations.</p></body></html>");
        }
        Date date = dayOfMonth(Integer.parseInt(r.param("lccp_day")), Integer.parseInt(r.param("lccp_month")));
        Row from = data.stop(train, origin);
        if (r.path.contains("frenq")) {
            String cls = r.param("lccp_classopt");
            String quota = r.param("lccp_frclass1") == null ? "GN" : r.param("lccp_frclass1");
            if (!data.runsFromOrigin(train, data.originDate(from, date)) || !classes(train, null).contains(cls)) {
                return Response.html("<html><body><p>No fare found for this train, class and date.</p></body></html>");
            }
            int km = data.distance(train, origin, destination);
            Map<String, Integer> f = data.fare(train, cls, km, quota);
            Map<String, String> rows = new LinkedHashMap<>();
            rows.put("Base Fare", String.valueOf(f.get("baseFare")));
            rows.put("Reservation Charge", String.valueOf(f.get("reservation")));
            rows.put("Superfast Charge", String.valueOf(f.get("superfast")));
            rows.put("Tatkal Charge", String.valueOf(f.get("tatkal")));
            rows.put("Catering Charge", String.valueOf(f.get("catering")));
            rows.put("GST", String.valueOf(f.get("gst")));
            rows.put("Total Fare", String.valueOf(f.get("total")));
            StringBuilder html = new StringBuilder("<html><body>");
            table(html, new String[][] {{"Train Number", "Train Name", "Date (DD-MM-YYYY)", "From", "To", "Distance"},
                    {train, data.trains.get(train).s("name"), format(date, "dd-MM-yyyy"), origin, destination, String.valueOf(km)}});
            table(html, new String[][] {{"Train Type", "Quota", "Class"}, {data.trains.get(train).s("type"), quota, cls}});
            String[][] fare = new String[rows.size() + 1][];
            fare[0] = new String[] {"Fare/Charges", cls};
            int i = 1;
            for (Map.Entry<String, String> e : rows.entrySet()) {
                fare[i++] = new String[] {e.getKey(), e.getValue()};
            }
            table(html, fare);
            return Response.html(html.append("</body></html>").toString());
        }
        String cls = r.param("lccp_class1");
        String quota = r.param("lccp_quota") == null ? "GN" : r.param("lccp_quota");
        if (!classes(train, null).contains(cls)) {
            return Response.html("<html><body><p>Class not available in this train.</p></body></html>");
        }
        StringBuilder html = new StringBuilder("<html><body><table><tbody><tr><th>S.No.</th><th>Date</th><th>Class-" + cls + "</th></tr>");
        Date day = date;
        int n = 0;
        for (int i = 0; i < 60 && n < 6; i++, day = RailwayData.addDays(day, 1)) {
            if (data.runsFromOrigin(train, data.originDate(from, day))) {
                n++;
                html.append("<tr><td>").append(n).append("</td><td>").append(format(day, "d-M-yyyy")).append("</td><td>")
                        .append(data.status(data.free(train, cls, quota, format(day, "ddMMyyyy")), quota)).append("</td></tr>");
            }
        }
        html.append("</tbody></table>");
        Date today = startOfDay(new Date());
        form(html, day, "Get Next Availability");
        form(html, date, null);
        form(html, RailwayData.addDays(date, -6), date.after(today) ? "Get Previous Availability" : null);
        return Response.html(html.append("</body></html>").toString());
    }

    private static void table(StringBuilder html, String[][] rows) {
        html.append("<table><tbody>");
        for (String[] row : rows) {
            html.append("<tr>");
            for (String cell : row) {
                html.append("<td>").append(cell).append("</td>");
            }
            html.append("</tr>");
        }
        html.append("</tbody></table>");
    }

    private static void form(StringBuilder html, Date date, String submit) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        html.append("<form method=\"post\"><input type=\"hidden\" name=\"lccp_day\" VALUE=\"").append(c.get(Calendar.DATE))
                .append("\"/><input type=\"hidden\" name=\"lccp_month\" VALUE=\"").append(c.get(Calendar.MONTH) + 1)
                .append("\"/><input type=\"hidden\" name=\"lccp_year\" VALUE=\"").append(c.get(Calendar.YEAR)).append("\"/>");
        if (submit != null) {
            html.append("<input type=\"submit\" name=\"lccp_submitacc\" VALUE=\"").append(submit).append("\"/>");
        }
        html.append("</form>");
    }

    // Helpers.

    private static Response ok(JSONObject data) throws JSONException {
        return Response.json(new JSONObject().put("data", data));
    }

    private static Response error(int code, String message) throws JSONException {
        return Response.json(code, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message))));
    }

    /** The next date (from today) with this day of month and month. */
    private static Date dayOfMonth(int day, int month) {
        Calendar c = Calendar.getInstance();
        c.setTime(startOfDay(new Date()));
        int year = c.get(Calendar.YEAR);
        c.set(year, month - 1, day);
        if (c.getTime().before(startOfDay(new Date()))) {
            c.set(year + 1, month - 1, day);
        }
        return c.getTime();
    }

    static Date parseDate(String text) throws ParseException {
        for (String format : new String[] {"dd/MM/yyyy", "dd-MM-yyyy", "yyyy-MM-dd", "ddMMyyyy", "ddMMyy"}) {
            if (text.length() == format.length() || (format.equals("ddMMyyyy") && text.length() == 8)) {
                SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
                f.setLenient(false);
                try {
                    return f.parse(text);
                } catch (ParseException e) {
                    // try the next format
                }
            }
        }
        throw new ParseException(text, 0);
    }

    static String format(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    private static Date startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
