package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The holiday package paths: featured packages, packages by destination and theme, one package by
 * its oid, the destination and package autocompletes, the departure city nearest a point, the
 * departure and destination cities of enquiries, and the enquiries (leads) with the verification
 * of their mobile number. Answers come from data/packages (cities; packages with itinerary, hotels,
 * inclusions, prices per departure city, images) and from the state kept here: the codes sent by
 * SMS, the numbers verified and the leads received. A test reads the SMS sent to a number with
 * {@link #messageSentTo(String)}, as the user reads it.
 */
public final class PackageRoutes {

    private static final Map<StubServer, PackageRoutes> INSTANCES = new WeakHashMap<>();

    private final String baseUrl;
    private final JSONArray sources;
    private final JSONArray destinations;
    private final JSONArray packages;
    private final SecureRandom random = new SecureRandom();
    /** Codes and messages by number ("IN" + mobile). */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> messages = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final List<JSONObject> leads = new ArrayList<>();

    private PackageRoutes(String baseUrl) throws JSONException {
        this.baseUrl = baseUrl;
        JSONObject cities = new JSONObject(StubServer.data("packages/cities.json"));
        sources = cities.getJSONArray("sources");
        destinations = cities.getJSONArray("destinations");
        packages = new JSONArray(StubServer.data("packages/packages.json"));
    }

    static void register(StubServer s) {
        try {
            PackageRoutes p = new PackageRoutes(s.baseUrl());
            synchronized (INSTANCES) {
                INSTANCES.put(s, p);
            }
            s.route(null, "/rest/content/packages/", p::packages);
            s.route(null, "/action/content/zeus/autocomplete", p::autocomplete);
            s.route(null, "/rest/content/namedentity/v2/nearby/aroundNamedEntity", p::nearby);
            s.route(null, "/api/v2/packageleads/", p::leads);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PackageRoutes of(StubServer s) {
        synchronized (INSTANCES) {
            return INSTANCES.get(s);
        }
    }

    /** The last SMS sent to a mobile number, or null. */
    public synchronized String messageSentTo(String mobile) {
        return messages.get(mobile);
    }

    /** The leads received, oldest first. */
    public synchronized List<JSONObject> leads() {
        return new ArrayList<>(leads);
    }

    // Packages.

    private StubServer.Response packages(StubServer.Request r) throws JSONException {
        String what = r.path.substring("/rest/content/packages/".length());
        String[] keys = r.param("keys") == null ? new String[0] : r.param("keys").split(",");
        if (what.equals("features")) {
            JSONArray found = new JSONArray();
            for (int i = 0; i < packages.length(); i++) {
                if (packages.getJSONObject(i).getBoolean("featured")) {
                    found.put(project(summary(packages.getJSONObject(i)), keys));
                }
            }
            return StubServer.Response.json(found);
        }
        if (what.equals("id")) {
            int limit = r.param("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(r.param("limit"));
            String destinationOid = r.param("destinationoid");
            String theme = r.param("themeFilter");
            JSONArray found = new JSONArray();
            for (int i = 0; i < packages.length() && found.length() < limit; i++) {
                JSONObject p = packages.getJSONObject(i);
                if ((destinationOid == null || String.valueOf(destination(p).getInt("oid")).equals(destinationOid))
                        && (theme == null || hasTheme(p, theme))) {
                    found.put(project(summary(p), keys));
                }
            }
            return StubServer.Response.json(new JSONObject().put("exception", false).put("data", found.toString()));
        }
        if (what.startsWith("oid/")) {
            for (int i = 0; i < packages.length(); i++) {
                if (String.valueOf(packages.getJSONObject(i).getLong("oid")).equals(what.substring(4))) {
                    return StubServer.Response.json(full(packages.getJSONObject(i)));
                }
            }
            return StubServer.Response.json(404, new JSONObject().put("errors", new JSONArray()
                    .put(new JSONObject().put("code", 404).put("message", "No package " + what.substring(4)))));
        }
        return null;
    }

    private static boolean hasTheme(JSONObject p, String theme) throws JSONException {
        JSONArray themes = p.getJSONArray("themes");
        for (int i = 0; i < themes.length(); i++) {
            if (themes.getString(i).equalsIgnoreCase(theme)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject destination(JSONObject p) throws JSONException {
        return byKey(destinations, "mid", p.getString("destination"));
    }

    private static JSONObject byKey(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private String imageUrl(String name) {
        return baseUrl + "/img/packages/" + name + ".png";
    }

    /** Departure cities by price, cheapest first: [mid, price]. */
    private static List<Object[]> rates(JSONObject p) throws JSONException {
        List<Object[]> rates = new ArrayList<>();
        JSONObject prices = p.getJSONObject("prices");
        for (Iterator<String> it = prices.keys(); it.hasNext(); ) {
            String source = it.next();
            rates.add(new Object[] {source, prices.getLong(source)});
        }
        rates.sort((a, b) -> Long.compare((Long) a[1], (Long) b[1]));
        return rates;
    }

    private static int maxStars(JSONObject p) throws JSONException {
        int max = 0;
        for (int i = 0; i < p.getJSONArray("hotels").length(); i++) {
            max = Math.max(max, p.getJSONArray("hotels").getJSONObject(i).getInt("stars"));
        }
        return max;
    }

    /** The short form of the list answers, under their short keys. */
    private JSONObject summary(JSONObject p) throws JSONException {
        JSONArray images = new JSONArray();
        for (int i = 0; i < p.getJSONArray("images").length(); i++) {
            images.put(new JSONObject().put("iu", imageUrl(p.getJSONArray("images").getString(i))).put("im", i == 0));
        }
        JSONArray rates = new JSONArray();
        for (Object[] rate : rates(p)) {
            rates.put(new JSONObject().put("f", rate[0]).put("p", rate[1]));
        }
        JSONArray hotels = new JSONArray();
        for (int i = 0; i < p.getJSONArray("hotels").length(); i++) {
            JSONObject h = p.getJSONArray("hotels").getJSONObject(i);
            hotels.put(new JSONObject().put("n", h.getString("name")).put("sr", h.getInt("stars")));
        }
        return new JSONObject().put("_id", "pkg-" + p.getLong("oid")).put("_oid", p.getLong("oid")).put("t", p.getString("title"))
                .put("du", new JSONObject().put("numDays", p.getInt("days")).put("numNights", p.getInt("nights")))
                .put("pim", images).put("ppr", rates).put("ph", hotels).put("c", p.getJSONArray("categories"))
                .put("ht", p.getJSONArray("themes")).put("pt", p.getJSONArray("themes")).put("im", p.getBoolean("flight"))
                .put("issi", false).put("dr", rates.getJSONObject(0).getLong("p"));
    }

    /** Keeps the asked keys; "a.b" keeps only b of each element of the array a. */
    private static JSONObject project(JSONObject summary, String[] keys) throws JSONException {
        if (keys.length == 0) {
            return summary;
        }
        JSONObject out = new JSONObject();
        for (String key : keys) {
            int dot = key.indexOf('.');
            if (dot < 0) {
                if (summary.has(key)) {
                    out.put(key, summary.get(key));
                }
                continue;
            }
            String top = key.substring(0, dot);
            String sub = key.substring(dot + 1);
            JSONArray from = summary.optJSONArray(top);
            if (from == null) {
                continue;
            }
            if (!out.has(top)) {
                JSONArray empty = new JSONArray();
                for (int i = 0; i < from.length(); i++) {
                    empty.put(new JSONObject());
                }
                out.put(top, empty);
            }
            for (int i = 0; i < from.length(); i++) {
                if (from.getJSONObject(i).has(sub)) {
                    out.getJSONArray(top).getJSONObject(i).put(sub, from.getJSONObject(i).get(sub));
                }
            }
        }
        return out;
    }

    /** A package as its page shows it. */
    private JSONObject full(JSONObject p) throws JSONException {
        JSONObject dest = destination(p);
        long oid = p.getLong("oid");
        JSONArray images = new JSONArray();
        for (int i = 0; i < p.getJSONArray("images").length(); i++) {
            String name = p.getJSONArray("images").getString(i);
            images.put(new JSONObject().put("id", oid + "-" + i).put("imageName", name).put("imageAlt", p.getString("title"))
                    .put("imageUrl", imageUrl(name)).put("description", "").put("title", p.getString("title")).put("main", i == 0));
        }
        JSONArray itineraries = new JSONArray();
        for (int i = 0; i < p.getJSONArray("itinerary").length(); i++) {
            JSONObject day = p.getJSONArray("itinerary").getJSONObject(i);
            itineraries.put(new JSONObject().put("order", i + 1).put("name", day.getString("name"))
                    .put("description", day.getString("description")).put("meal", day.getString("meal")));
        }
        JSONArray hotels = new JSONArray();
        for (int i = 0; i < p.getJSONArray("hotels").length(); i++) {
            JSONObject h = p.getJSONArray("hotels").getJSONObject(i);
            String code = oid + "-h" + i;
            hotels.put(new JSONObject().put("providerHotelCode", code).put("providerHotelId", code).put("providerHotelDescription", "")
                    .put("cityId", dest.getString("xid")).put("providerImages", "[]").put("hotelName", h.getString("name"))
                    .put("hoteltype", "Hotel").put("starRating", h.getInt("stars")).put("stayDuration", h.getInt("nights") + "N")
                    .put("seoUrl", "").put("ixiHotelId", code).put("jalronoCityName", dest.getString("name"))
                    .put("daysInDestination", String.valueOf(h.getInt("nights"))).put("packageClass", h.getInt("stars") + " star")
                    .put("hotelDesc", "").put("hotelFacilities", "").put("roomAmenities", ""));
        }
        JSONArray prices = new JSONArray();
        for (Object[] rate : rates(p)) {
            JSONObject from = byKey(sources, "mid", (String) rate[0]);
            prices.put(new JSONObject().put("fromCityId", from.getString("xid")).put("fromCityMongoId", from.getString("mid"))
                    .put("fromCityName", from.getString("name")).put("toCityId", dest.getString("xid")).put("toCityName", dest.getString("name"))
                    .put("modeType", p.getBoolean("flight") ? "Flight" : "Surface").put("price", rate[1]));
        }
        JSONArray themes = p.getJSONArray("themes");
        boolean honeymoon = hasTheme(p, "Honeymoon");
        boolean international = !"India".equals(dest.getString("country"));
        return new JSONObject().put("id", "pkg-" + oid).put("oid", oid).put("title", p.getString("title")).put("branch", "Holidays")
                .put("jalronoDestinationOid", dest.getInt("oid")).put("parents", new JSONArray().put(dest.getString("mid")))
                .put("shortDescription", p.getString("description"))
                .put("duration", new JSONObject().put("numDays", p.getInt("days")).put("numNights", p.getInt("nights")))
                .put("inclusions", p.getJSONArray("inclusions"))
                .put("destinations", new JSONArray().put(new JSONObject().put("providerCityId", dest.getString("xid"))
                        .put("packageId", "pkg-" + oid).put("jalronoOId", dest.getInt("oid")).put("cityName", dest.getString("name"))
                        .put("jalronoCityName", dest.getString("name")).put("jalronoMongoId", dest.getString("mid"))
                        .put("jalronoUrl", "/" + dest.getString("xid")).put("countryName", dest.getString("country")).put("sequence", 1)
                        .put("description", p.getString("description")).put("additionalDescription", "")
                        .put("daysInDestination", p.getInt("nights"))))
                .put("itineraries", itineraries).put("packageHotels", hotels).put("packagePrices", prices).put("holidayThemes", themes)
                .put("packageImages", images).put("keyImage", images.getJSONObject(0))
                .put("cancellationPolicy", String.join(" ", toList(p.getJSONArray("cancellation"))))
                .put("cancellationPolicies", p.getJSONArray("cancellation")).put("conditions", p.getJSONArray("conditions"))
                .put("providerDeeplink", "").put("containsFlight", p.getBoolean("flight")).put("onlyOnlineBookable", false)
                .put("mealsDescription", "").put("sightSeeingDescription", "").put("airportTransferDescription", "")
                .put("categories", p.getJSONArray("categories")).put("displayRates", prices.getJSONObject(0).getLong("price"))
                .put("airportTaxesApplicable", p.getBoolean("flight")).put("airportTransferIncluded", p.getBoolean("flight"))
                .put("bookableOnline", false).put("tourOperator", true).put("honeymoonPackage", honeymoon)
                .put("meals", p.getBoolean("meals")).put("sightSeeingIncluded", p.getBoolean("sightseeing"))
                .put("visaOnArrival", international && hasTheme(p, "Exotic Islands")).put("recommendedByProvider", p.getBoolean("featured"))
                .put("visaChargesIncluded", false).put("honeymoonDeal", honeymoon).put("upToStarRating", maxStars(p));
    }

    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    // Autocompletes and the nearest city.

    private StubServer.Response autocomplete(StubServer.Request r) throws JSONException {
        String query = r.param("query") == null ? "" : r.param("query").trim().toLowerCase(Locale.ENGLISH);
        JSONArray found = new JSONArray();
        if (query.isEmpty()) {
            return StubServer.Response.json(found);
        }
        if ("packagesAutoComplete".equals(r.param("searchFor"))) {
            for (int i = 0; i < destinations.length(); i++) {
                JSONObject d = destinations.getJSONObject(i);
                if (d.getString("name").toLowerCase(Locale.ENGLISH).startsWith(query) || d.getString("state").toLowerCase(Locale.ENGLISH).startsWith(query)) {
                    found.put(new JSONObject().put("type", "city").put("id", String.valueOf(d.getInt("oid"))).put("name", d.getString("name"))
                            .put("detail", d.getString("state") + ", " + d.getString("country")));
                }
            }
            for (int i = 0; i < packages.length(); i++) {
                JSONObject p = packages.getJSONObject(i);
                if (p.getString("title").toLowerCase(Locale.ENGLISH).contains(query)) {
                    found.put(new JSONObject().put("type", "package").put("id", String.valueOf(p.getLong("oid"))).put("name", p.getString("title"))
                            .put("detail", p.getInt("nights") + " nights"));
                }
            }
        } else if ("tpAutoComplete".equals(r.param("searchFor"))) {
            for (int i = 0; i < destinations.length(); i++) {
                JSONObject d = destinations.getJSONObject(i);
                if (d.getString("name").toLowerCase(Locale.ENGLISH).startsWith(query)) {
                    found.put(new JSONObject().put("_id", d.getString("mid")).put("text", d.getString("name"))
                            .put("url", "/" + d.getString("xid")).put("st", d.getString("state")).put("co", d.getString("country")));
                }
            }
        } else {
            return null;
        }
        return StubServer.Response.json(found);
    }

    /** Departure cities within the radius of a point ("longlat" is longitude,latitude), nearest first. */
    private StubServer.Response nearby(StubServer.Request r) throws JSONException {
        String[] lonLat = r.param("longlat").split(",");
        double lon = Double.parseDouble(lonLat[0]);
        double lat = Double.parseDouble(lonLat[1]);
        double radius = r.param("radiusInKm") == null ? Double.MAX_VALUE : Double.parseDouble(r.param("radiusInKm"));
        int limit = r.param("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(r.param("limit"));
        List<JSONObject> near = new ArrayList<>();
        for (int i = 0; i < sources.length(); i++) {
            JSONObject c = sources.getJSONObject(i);
            if (HotelRoutes.km(lat, lon, c.getDouble("lat"), c.getDouble("lon")) <= radius) {
                near.add(c);
            }
        }
        near.sort((a, b) -> Double.compare(HotelRoutes.km(lat, lon, a.optDouble("lat"), a.optDouble("lon")),
                HotelRoutes.km(lat, lon, b.optDouble("lat"), b.optDouble("lon"))));
        JSONArray data = new JSONArray();
        for (JSONObject c : near.subList(0, Math.min(limit, near.size()))) {
            data.put(new JSONObject().put("_id", new JSONObject().put("$oid", c.getString("mid"))).put("r", c.getString("name")));
        }
        return StubServer.Response.json(new JSONObject().put("data", data));
    }

    // Enquiries.

    private StubServer.Response leads(StubServer.Request r) throws JSONException {
        String what = r.path.substring("/api/v2/packageleads/".length());
        if (what.equals("sources")) {
            JSONArray data = new JSONArray();
            for (int i = 0; i < sources.length(); i++) {
                JSONObject c = sources.getJSONObject(i);
                data.put(new JSONObject().put("name", c.getString("name")).put("mid", c.getString("mid")).put("xid", c.getString("xid"))
                        .put("state", c.getString("state")).put("country", c.getString("country")));
            }
            return StubServer.Response.json(new JSONObject().put("data", data));
        }
        if (what.equals("destinations")) {
            return StubServer.Response.json(new JSONObject().put("data", destinationPrices()));
        }
        if (what.isEmpty() && "POST".equals(r.method)) {
            return lead(r, new JSONObject(r.body));
        }
        return null;
    }

    /** Each destination with the cheapest package price from each departure city, and the cheapest of all. */
    private JSONArray destinationPrices() throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < destinations.length(); i++) {
            JSONObject d = destinations.getJSONObject(i);
            JSONObject prices = new JSONObject();
            String cheapestSource = null;
            long cheapest = 0;
            for (int j = 0; j < packages.length(); j++) {
                JSONObject p = packages.getJSONObject(j);
                if (!p.getString("destination").equals(d.getString("mid"))) {
                    continue;
                }
                for (Object[] rate : rates(p)) {
                    long price = (Long) rate[1];
                    if (!prices.has((String) rate[0]) || prices.getLong((String) rate[0]) > price) {
                        prices.put((String) rate[0], price);
                    }
                    if (cheapestSource == null || price < cheapest) {
                        cheapestSource = (String) rate[0];
                        cheapest = price;
                    }
                }
            }
            JSONObject entry = new JSONObject().put("name", d.getString("name")).put("mid", d.getString("mid")).put("xid", d.getString("xid"))
                    .put("state", d.getString("state")).put("country", d.getString("country")).put("pricesMap", prices);
            if (cheapestSource != null) {
                entry.put("fixedPrice", cheapest).put("fixedSource", cheapestSource);
            }
            data.put(entry);
        }
        return data;
    }

    private static StubServer.Response error(String code, String message, JSONObject data) throws JSONException {
        return StubServer.Response.json(400, new JSONObject().put("errors", new JSONArray()
                .put(new JSONObject().put("code", code).put("message", message))).put("data", data));
    }

    /**
     * A code request (resend=true) sends a four-digit code by SMS unless the number was verified
     * before. An enquiry must carry the code last sent to its number (otp=), unless the number was
     * verified before, and every field of the trip.
     */
    private synchronized StubServer.Response lead(StubServer.Request r, JSONObject body) throws JSONException {
        String mobile = body.optString("mb");
        String country = body.optString("countryCode", "IN").toUpperCase(Locale.ENGLISH);
        boolean valid = "IN".equals(country) ? mobile.matches("[6-9]\\d{9}") : mobile.matches("\\d{6,15}");
        if (!valid) {
            return error("INVALID_MOBILE", "Enter a valid mobile number", new JSONObject().put("incorrectNumber", true));
        }
        String number = country + mobile;
        if ("true".equals(r.param("resend"))) {
            if (verified.contains(number)) {
                return StubServer.Response.json(new JSONObject().put("data", new JSONObject()
                        .put("otpRequired", false).put("otpSent", false).put("message", "Your number is verified")));
            }
            String code = String.valueOf(1000 + random.nextInt(9000));
            codes.put(number, code);
            messages.put(mobile, "Your verification code is " + code + " for your holiday enquiry.");
            return StubServer.Response.json(new JSONObject().put("data", new JSONObject()
                    .put("otpRequired", true).put("otpSent", true).put("message", "A verification code was sent to " + mobile)));
        }
        if (!verified.contains(number)) {
            String otp = r.param("otp");
            if (otp == null || !otp.trim().equals(codes.get(number))) {
                return error("INCORRECT_OTP", "The verification code is incorrect", new JSONObject().put("otpRequired", true));
            }
            verified.add(number);
            codes.remove(number);
        }
        for (String field : new String[] {"fn", "email", "pd", "du", "bdgt", "pc", "cr", "dd"}) {
            if (body.isNull(field) || body.optString(field).trim().isEmpty()) {
                return error("MISSING_FIELD", field + " is required", new JSONObject());
            }
        }
        body.put("leadId", leads.size() + 1);
        leads.add(body);
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject()
                .put("otpRequired", false).put("message", "Thank you, we have your enquiry").put("leadId", leads.size())));
    }
}
