package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The train app's extras: local trains and metro of a city (stations, trains between two stations
 * with one change where no train runs through, a train's stops, metro routes with their fares), the
 * news site's posts by category (an outside host reached through the proxy), the offers of other travel modes.
 * Data: stubs/server/data/extras/.
 */
public final class ExtrasRoutes {

    static final String CMS_HOST = "cms.example";

    private static final Map<StubServer, ExtrasRoutes> INSTANCES = new WeakHashMap<>();

    /** A line of a city's local or metro network: its stations in order, minutes from its start. */
    private static final class Line {
        final String city;
        final String name;
        final List<String[]> stations = new ArrayList<>();

        Line(String city, String name) {
            this.city = city;
            this.name = name;
        }

        int indexOf(String code) {
            for (int i = 0; i < stations.size(); i++) {
                if (stations.get(i)[0].equalsIgnoreCase(code)) {
                    return i;
                }
            }
            return -1;
        }

        int minutes(int index) {
            return Integer.parseInt(stations.get(index)[2]);
        }
    }

    /** A local train running along a line from one station to another. */
    private static final class LocalTrain {
        String code;
        String name;
        Line line;
        int from;
        int to;
        int departure;
        int days;

        /** The minute of the day the train is at a station of its run, or -1 off its run. */
        int at(int index) {
            if (Math.min(from, to) > index || index > Math.max(from, to)) {
                return -1;
            }
            return departure + Math.abs(line.minutes(index) - line.minutes(from));
        }

        /** Whether it passes the first station, then the second. */
        boolean runs(int first, int second) {
            return at(first) >= 0 && at(second) >= 0 && (from < to ? first < second : first > second);
        }
    }

    private final List<Line> localLines;
    private final List<Line> metroLines;
    private final List<LocalTrain> localTrains = new ArrayList<>();
    private final List<int[]> metroFares = new ArrayList<>();
    private final JSONArray posts;
    private final JSONObject shareApp;
    private final JSONArray homeAds;
    private final JSONArray offers;
    /** The fixes sent for each auth token, oldest first. */
    public final Map<String, List<JSONObject>> userLocations = new LinkedHashMap<>();

    private ExtrasRoutes() throws JSONException {
        localLines = lines("extras/local_lines.csv");
        metroLines = lines("extras/metro_lines.csv");
        for (String[] row : csv("extras/local_trains.csv")) {
            LocalTrain train = new LocalTrain();
            train.code = row[0];
            train.name = row[1];
            train.line = line(localLines, row[2]);
            train.from = train.line.indexOf(row[3]);
            train.to = train.line.indexOf(row[4]);
            train.departure = minuteOfDay(row[5]);
            train.days = Integer.parseInt(row[6]);
            localTrains.add(train);
        }
        for (String[] row : csv("extras/metro_fares.csv")) {
            metroFares.add(new int[] {Integer.parseInt(row[0]), Integer.parseInt(row[1])});
        }
        posts = new JSONArray(StubServer.data("extras/news_posts.json"));
        shareApp = new JSONObject(StubServer.data("extras/share_app.json"));
        homeAds = new JSONArray(StubServer.data("extras/home_ads.json"));
        offers = new JSONArray(StubServer.data("extras/offers.json"));
    }

    public static ExtrasRoutes of(StubServer s) {
        synchronized (INSTANCES) {
            return INSTANCES.get(s);
        }
    }

    static void register(StubServer s) {
        ExtrasRoutes routes;
        try {
            routes = new ExtrasRoutes();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (INSTANCES) {
            INSTANCES.put(s, routes);
        }
        s.route(null, "/ixi-api/v2/local/stations", r -> routes.stations(routes.localLines, r.param("city")));
        s.route(null, "/ixi-api/metro/stations", r -> routes.stations(routes.metroLines, r.param("city")));
        s.route(null, "/ixi-api/v2/local/trains", routes::localTrains);
        s.route(null, "/ixi-api/v2/local/route", routes::localRoute);
        s.route(null, "/ixi-api/metro/routes", routes::metroRoutes);
        s.route(CMS_HOST, "/", routes::cms);
        s.route(null, "/rest/content/train/shareAppData", routes::shareApp);
        s.route(null, "/api/v2/user/location", routes::userLocation);
        s.route(null, "/apis/v3/ads/train/home", routes::homeAds);
        s.route(null, "/api/v2/offers", routes::offers);
    }

    /** The offers shown in a product (3: trains), each naming the travel mode it sells by its type. */
    private StubServer.Response offers(StubServer.Request r) throws JSONException {
        int product = Integer.parseInt(r.param("product"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < offers.length(); i++) {
            JSONObject stored = offers.getJSONObject(i);
            if (stored.getJSONArray("products").toString().matches(".*\\b" + product + "\\b.*")) {
                JSONObject answer = new JSONObject(stored.toString());
                answer.remove("products");
                answer.put("imageUrlMobile", "http://" + r.headers.get("host") + answer.getString("imageUrlMobile"));
                data.put(answer);
            }
        }
        return StubServer.Response.json(new JSONObject().put("data", data));
    }

    /** The home's ad categories: one by its id, or those shown in a city (a category with no cities shows everywhere). */
    private StubServer.Response homeAds(StubServer.Request r) throws JSONException {
        String category = r.param("category");
        String city = r.param("city");
        JSONArray categories = new JSONArray();
        for (int i = 0; i < homeAds.length(); i++) {
            JSONObject stored = homeAds.getJSONObject(i);
            JSONArray cities = stored.getJSONArray("cities");
            boolean wanted = category != null ? String.valueOf(stored.getInt("id")).equals(category)
                    : cities.length() == 0 || (city != null && cities.toString().contains("\"" + city + "\""));
            if (wanted) {
                JSONObject answer = new JSONObject(stored.toString());
                answer.remove("cities");
                JSONArray units = answer.getJSONArray("adUnits");
                for (int k = 0; k < units.length(); k++) {
                    JSONObject unit = units.getJSONObject(k);
                    unit.put("imageUrl", "http://" + r.headers.get("host") + unit.getString("imageUrl"));
                }
                categories.put(answer);
            }
        }
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("category", categories)));
    }

    /** Keeps a signed-in user's fix; a fix without a token, or outside the map's range, is refused. */
    private StubServer.Response userLocation(StubServer.Request r) throws JSONException {
        String token = r.headers.get("authorization");
        if (token == null || token.isEmpty()) {
            return StubServer.Response.json(401, new JSONObject().put("saved", false).put("error", "not signed in"));
        }
        double latitude = Double.parseDouble(r.param("latitude"));
        double longitude = Double.parseDouble(r.param("longitude"));
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return StubServer.Response.json(400, new JSONObject().put("saved", false).put("error", "bad location"));
        }
        JSONObject fix = new JSONObject().put("latitude", latitude).put("longitude", longitude)
                .put("time", Long.parseLong(r.param("time"))).put("userToken", r.param("userToken"));
        synchronized (userLocations) {
            userLocations.computeIfAbsent(token, k -> new ArrayList<>()).add(fix);
        }
        return StubServer.Response.json(new JSONObject().put("saved", true));
    }

    /** The invite screen's content; its picture is named on the server that answers. */
    private StubServer.Response shareApp(StubServer.Request r) throws JSONException {
        JSONObject data = new JSONObject(shareApp.toString());
        data.put("imageUrl", "http://" + r.headers.get("host") + shareApp.getString("imageUrl"));
        return StubServer.Response.json(new JSONObject().put("data", data));
    }

    // ---- data files

    private static List<String[]> csv(String name) {
        List<String[]> rows = new ArrayList<>();
        String[] lines = StubServer.data(name).split("\n");
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].trim().isEmpty()) {
                rows.add(lines[i].trim().split(","));
            }
        }
        return rows;
    }

    private static List<Line> lines(String name) {
        Map<String, Line> lines = new LinkedHashMap<>();
        for (String[] row : csv(name)) {
            lines.computeIfAbsent(row[0] + "/" + row[1], k -> new Line(row[0], row[1])).stations.add(new String[] {row[2], row[3], row[4]});
        }
        return new ArrayList<>(lines.values());
    }

    private static Line line(List<Line> lines, String name) {
        for (Line line : lines) {
            if (line.name.equals(name)) {
                return line;
            }
        }
        throw new IllegalArgumentException("no line " + name);
    }

    private static int minuteOfDay(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static String time(int minuteOfDay) {
        return String.format("%02d:%02d:00", (minuteOfDay / 60) % 24, minuteOfDay % 60);
    }

    private static String stationName(List<Line> lines, String code) {
        for (Line line : lines) {
            int i = line.indexOf(code);
            if (i >= 0) {
                return line.stations.get(i)[1];
            }
        }
        return null;
    }

    private static StubServer.Response failure(String message) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("message", message));
    }

    // ---- stations

    private StubServer.Response stations(List<Line> lines, String city) throws JSONException {
        Map<String, String> stations = new LinkedHashMap<>();
        for (Line line : lines) {
            if (line.city.equalsIgnoreCase(city)) {
                for (String[] station : line.stations) {
                    stations.putIfAbsent(station[0], station[1]);
                }
            }
        }
        JSONArray array = new JSONArray();
        stations.forEach((code, name) -> {
            try {
                array.put(new JSONObject().put("code", code).put("name", name));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        return StubServer.Response.json(new JSONObject().put("message", "success").put("stations", array));
    }

    // ---- local trains

    /** Trains from one station to another leaving within the time window, earliest first. */
    private List<LocalTrain> direct(String source, String destination, int start, int end) {
        List<LocalTrain> trains = new ArrayList<>();
        for (LocalTrain train : localTrains) {
            int from = train.line.indexOf(source);
            int to = train.line.indexOf(destination);
            if (from >= 0 && to >= 0 && train.runs(from, to) && train.at(from) >= start && train.at(from) <= end) {
                trains.add(train);
            }
        }
        trains.sort((a, b) -> a.at(a.line.indexOf(source)) - b.at(b.line.indexOf(source)));
        return trains;
    }

    private StubServer.Response localTrains(StubServer.Request r) throws JSONException {
        String source = r.param("source");
        String destination = r.param("destination");
        if (source == null || destination == null || stationName(localLines, source) == null || stationName(localLines, destination) == null) {
            return failure("unknown station");
        }
        int start = r.param("startTime") == null ? 0 : minuteOfDay(r.param("startTime"));
        int end = r.param("endTime") == null ? 24 * 60 - 1 : minuteOfDay(r.param("endTime"));
        JSONArray trains = new JSONArray();
        for (LocalTrain train : direct(source, destination, start, end)) {
            int from = train.line.indexOf(source);
            int to = train.line.indexOf(destination);
            trains.put(new JSONObject().put("code", train.code).put("name", train.name)
                    .put("depart", time(train.at(from))).put("arrive", time(train.at(to))).put("days", train.days)
                    .put("stops", Math.abs(to - from) - 1).put("duration", String.valueOf(train.at(to) - train.at(from))));
        }
        if (trains.length() > 0) {
            return StubServer.Response.json(new JSONObject().put("message", "success").put("direct", true).put("trains", trains));
        }
        // No train runs through: a train to a station both lines share, then the first train on.
        JSONArray routes = new JSONArray();
        for (Line first : localLines) {
            for (Line second : localLines) {
                if (first == second || first.indexOf(source) < 0 || second.indexOf(destination) < 0) {
                    continue;
                }
                for (String[] junction : first.stations) {
                    if (second.indexOf(junction[0]) < 0 || junction[0].equals(source) || junction[0].equals(destination)) {
                        continue;
                    }
                    for (LocalTrain leg1 : direct(source, junction[0], start, end)) {
                        int arrival = leg1.at(leg1.line.indexOf(junction[0]));
                        List<LocalTrain> onward = direct(junction[0], destination, arrival, 24 * 60 - 1);
                        if (!onward.isEmpty()) {
                            routes.put(route(leg1, onward.get(0), source, junction, destination));
                        }
                    }
                }
            }
        }
        if (routes.length() == 0) {
            return failure("no trains found");
        }
        return StubServer.Response.json(new JSONObject().put("message", "success").put("direct", false).put("trains", routes));
    }

    private JSONObject route(LocalTrain leg1, LocalTrain leg2, String source, String[] junction, String destination) throws JSONException {
        int s = leg1.line.indexOf(source);
        int j1 = leg1.line.indexOf(junction[0]);
        int j2 = leg2.line.indexOf(junction[0]);
        int d = leg2.line.indexOf(destination);
        JSONArray sub = new JSONArray()
                .put(leg(leg1, s, j1))
                .put(leg(leg2, j2, d));
        return new JSONObject().put("duration", leg2.at(d) - leg1.at(s)).put("noOfStops", Math.abs(j1 - s) + Math.abs(d - j2) - 1)
                .put("sub", sub).put("via", new JSONArray().put(junction[1]));
    }

    private static JSONObject leg(LocalTrain train, int from, int to) throws JSONException {
        return new JSONObject().put("originId", from).put("destinationId", to).put("trainName", train.name).put("trainCode", train.code)
                .put("depart", time(train.at(from))).put("arrive", time(train.at(to)))
                .put("originName", train.line.stations.get(from)[1]).put("destName", train.line.stations.get(to)[1])
                .put("originStationCode", train.line.stations.get(from)[0]).put("destStationCode", train.line.stations.get(to)[0]);
    }

    /** The stops of each train asked (comma-separated, with a source and a destination each). */
    private StubServer.Response localRoute(StubServer.Request r) throws JSONException {
        String[] codes = r.param("train") == null ? new String[0] : r.param("train").split(",");
        String[] sources = r.param("source") == null ? new String[0] : r.param("source").split(",");
        String[] destinations = r.param("destination") == null ? new String[0] : r.param("destination").split(",");
        JSONArray trains = new JSONArray();
        for (int i = 0; i < codes.length && i < sources.length && i < destinations.length; i++) {
            for (LocalTrain train : localTrains) {
                int from = train.line.indexOf(sources[i]);
                int to = train.line.indexOf(destinations[i]);
                if (!train.code.equals(codes[i]) || from < 0 || to < 0 || !train.runs(from, to)) {
                    continue;
                }
                JSONArray stations = new JSONArray();
                for (int k = from; k != to + Integer.signum(to - from); k += Integer.signum(to - from)) {
                    String[] station = train.line.stations.get(k);
                    stations.put(new JSONObject().put("arrive", k == from ? "" : time(train.at(k))).put("depart", k == to ? "" : time(train.at(k)))
                            .put("station", new JSONObject().put("code", station[0])
                                    .put("Location", new JSONObject().put("LocationName", new JSONObject().put("name", station[1])))));
                }
                trains.put(new JSONObject().put("trainNo", train.code).put("name", train.name).put("days", train.days).put("stations", stations));
            }
        }
        return StubServer.Response.json(new JSONObject().put("trains", trains));
    }

    // ---- metro

    private int metroFare(int stops) {
        for (int[] band : metroFares) {
            if (stops <= band[0]) {
                return band[1];
            }
        }
        return metroFares.get(metroFares.size() - 1)[1];
    }

    /** Routes with the fewest changes (none, else one): stations passed, changes, fare and minutes. */
    private StubServer.Response metroRoutes(StubServer.Request r) throws JSONException {
        String source = r.param("source");
        String destination = r.param("destination");
        JSONArray routes = new JSONArray();
        for (Line line : metroLines) {
            if (line.indexOf(source) >= 0 && line.indexOf(destination) >= 0) {
                routes.put(metroRoute(java.util.Collections.singletonList(new Object[] {line, line.indexOf(source), line.indexOf(destination)})));
            }
        }
        if (routes.length() == 0) {
            for (Line first : metroLines) {
                for (Line second : metroLines) {
                    if (first == second || first.indexOf(source) < 0 || second.indexOf(destination) < 0 || !first.city.equals(second.city)) {
                        continue;
                    }
                    for (String[] junction : first.stations) {
                        int j2 = second.indexOf(junction[0]);
                        if (j2 >= 0) {
                            routes.put(metroRoute(List.of(new Object[] {first, first.indexOf(source), first.indexOf(junction[0])},
                                    new Object[] {second, j2, second.indexOf(destination)})));
                        }
                    }
                }
            }
        }
        if (routes.length() == 0) {
            return failure("no route found");
        }
        return StubServer.Response.json(new JSONObject().put("message", "success").put("routes", routes));
    }

    /** A route of legs {line, from index, to index}; a change costs five minutes. */
    private JSONObject metroRoute(List<Object[]> legs) throws JSONException {
        JSONArray stations = new JSONArray();
        JSONArray junctions = new JSONArray();
        int minutes = 0;
        for (Object[] leg : legs) {
            Line line = (Line) leg[0];
            int from = (Integer) leg[1];
            int to = (Integer) leg[2];
            if (stations.length() > 0) {
                junctions.put(line.stations.get(from)[1]);
                minutes += 5;
            }
            for (int k = from; k != to + Integer.signum(to - from); k += Integer.signum(to - from)) {
                if (k != from || stations.length() == 0) {
                    stations.put(new JSONObject().put("code", line.stations.get(k)[0]).put("name", line.stations.get(k)[1]).put("line", line.name));
                }
            }
            minutes += Math.abs(line.minutes(to) - line.minutes(from));
        }
        return new JSONObject().put("stations", stations).put("junctions", junctions)
                .put("fare", metroFare(stations.length() - 1)).put("duration", minutes);
    }

    // ---- news site

    private StubServer.Response cms(StubServer.Request r) throws JSONException {
        String method = r.param("json");
        if ("get_category_posts".equals(method)) {
            String slug = r.param("slug");
            String status = r.param("status") == null ? "publish" : r.param("status");
            int count = r.param("count") == null ? 10 : Integer.parseInt(r.param("count"));
            int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page"));
            List<JSONObject> matching = new ArrayList<>();
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                if (post.getString("status").equals(status) && post.getJSONArray("categories").toString().contains("\"" + slug + "\"")) {
                    matching.add(post);
                }
            }
            matching.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
            JSONArray pagePosts = new JSONArray();
            for (int i = (page - 1) * count; i < matching.size() && i < page * count; i++) {
                pagePosts.put(post(matching.get(i)));
            }
            return StubServer.Response.json(new JSONObject().put("status", "ok").put("count", pagePosts.length())
                    .put("count_total", matching.size()).put("pages", (matching.size() + count - 1) / count).put("posts", pagePosts));
        }
        if ("get_post".equals(method)) {
            for (int i = 0; i < posts.length(); i++) {
                if (String.valueOf(posts.getJSONObject(i).getLong("id")).equals(r.param("id")) && posts.getJSONObject(i).getString("status").equals("publish")) {
                    return StubServer.Response.json(new JSONObject().put("status", "ok").put("post", post(posts.getJSONObject(i))));
                }
            }
            return StubServer.Response.json(404, new JSONObject().put("status", "error").put("error", "Not found."));
        }
        return null;
    }

    /**
     * A post as the site gives it: its images are named after its slug, its address after its slug and
     * its id, which a shared link reads after the last hyphen.
     */
    private static JSONObject post(JSONObject stored) throws JSONException {
        String slug = stored.getString("slug");
        String upload = "http://" + CMS_HOST + "/wp-content/uploads/" + slug;
        JSONObject images = new JSONObject()
                .put("medium_large", new JSONObject().put("url", upload + "-768x432.jpg"))
                .put("medium", new JSONObject().put("url", upload + "-300x169.jpg"))
                .put("thumbnail", new JSONObject().put("url", upload + "-150x150.jpg"));
        return new JSONObject().put("id", stored.getLong("id")).put("slug", slug).put("title", stored.getString("title"))
                .put("date", stored.getString("date")).put("content", stored.getString("content"))
                .put("url", "http://www.railnews.example/" + stored.getJSONArray("categories").getString(0) + "/" + slug + "-" + stored.getLong("id"))
                .put("author", stored.get("author")).put("thumbnail", "")
                .put("attachments", new JSONArray().put(new JSONObject().put("images", images)));
    }
}
