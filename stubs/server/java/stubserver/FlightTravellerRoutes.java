package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The flights' saved travellers of the signed-in user (`/api/flights/travellers`: listed, added, updated,
 * deleted; seeded from data/flights/travellers.json, signed out it answers 401), with each listed traveller
 * typed by its age on the travel date; the country list of the traveller form (data/flights/countries.csv);
 * and the booking fields of a fare (`/api/flights/display`), which an international journey asks more of.
 */
public final class FlightTravellerRoutes {

    private final Map<String, List<JSONObject>> travellers = new HashMap<>();
    private int nextId = 501;

    private FlightTravellerRoutes() {
    }

    static void register(StubServer s) {
        FlightTravellerRoutes routes = new FlightTravellerRoutes();
        try {
            JSONObject seed = new JSONObject(StubServer.data("flights/travellers.json"));
            for (Iterator<String> emails = seed.keys(); emails.hasNext(); ) {
                String email = emails.next();
                JSONArray saved = seed.getJSONArray(email);
                for (int i = 0; i < saved.length(); i++) {
                    routes.add(email, saved.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        s.route(null, "/api/flights/travellers", r -> routes.travellers(s, r));
        s.route(null, "/api/flights/country", r -> routes.countries());
        s.route(null, "/api/flights/display", routes::bookingFields);
    }

    private synchronized int add(String email, JSONObject traveller) throws JSONException {
        int id = nextId++;
        travellers.computeIfAbsent(email, e -> new ArrayList<>()).add(traveller.put("id", id));
        return id;
    }

    private synchronized StubServer.Response travellers(StubServer s, StubServer.Request r) throws JSONException, ParseException {
        String email = AuthRoutes.of(s).emailOf(r);
        if (email == null) {
            return StubServer.Response.json(401, new JSONObject().put("errors",
                    new JSONObject().put("code", 401).put("message", "Please sign in to see your travellers")));
        }
        List<JSONObject> saved = travellers.computeIfAbsent(email, e -> new ArrayList<>());
        switch (r.method) {
            case "GET": {
                JSONArray list = new JSONArray();
                for (JSONObject t : saved) {
                    JSONObject shown = new JSONObject(t.toString());
                    if (r.param("date") != null && t.has("dob")) {
                        shown.put("travellerType", typeOn(t.getString("dob"), r.param("date")));
                    }
                    list.put(shown);
                }
                return StubServer.Response.json(new JSONObject().put("data", list));
            }
            case "POST": {
                JSONObject t = new JSONObject(r.body);
                if (t.optString("firstName").trim().isEmpty() || t.optString("lastName").trim().isEmpty()) {
                    return StubServer.Response.json(400, new JSONObject().put("errors",
                            new JSONObject().put("code", 400).put("message", "A traveller needs a first and a last name")));
                }
                return StubServer.Response.json(new JSONObject().put("data", String.valueOf(add(email, t))));
            }
            case "PUT": {
                JSONObject t = new JSONObject(r.body);
                for (int i = 0; i < saved.size(); i++) {
                    if (saved.get(i).getInt("id") == t.optInt("id")) {
                        saved.set(i, t);
                        return StubServer.Response.json(new JSONObject().put("data", String.valueOf(t.getInt("id"))));
                    }
                }
                return StubServer.Response.json(404, new JSONObject().put("errors",
                        new JSONObject().put("code", 404).put("message", "No such traveller")));
            }
            case "DELETE": {
                JSONArray ids = new JSONArray(r.body);
                int before = saved.size();
                for (int i = 0; i < ids.length(); i++) {
                    int id = ids.getJSONObject(i).getInt("id");
                    saved.removeIf(t -> t.optInt("id") == id);
                }
                return StubServer.Response.json(new JSONObject().put("data", before - saved.size()));
            }
            default:
                return null;
        }
    }

    /** Adult from 12 years of age on the travel date (ddMMyyyy), child from 2, infant below. */
    private static String typeOn(String dob, String date) throws ParseException {
        Calendar born = Calendar.getInstance();
        born.setTime(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(dob));
        Calendar on = Calendar.getInstance();
        on.setTime(new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).parse(date));
        int age = on.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (on.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age >= 12 ? "ADULT" : age >= 2 ? "CHILD" : "INFANT";
    }

    private StubServer.Response countries() throws JSONException {
        JSONArray mapping = new JSONArray();
        for (String line : StubServer.data("flights/countries.csv").split("\n")) {
            if (!line.isEmpty()) {
                String[] c = line.split(",", 2);
                mapping.put(new JSONObject().put("k", c[0]).put("v", c[1]));
            }
        }
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("countryMapping", mapping)));
    }

    /** Names, and a child's or infant's birth date, always; abroad also each traveller's passport and nationality. */
    private StubServer.Response bookingFields(StubServer.Request r) throws JSONException {
        boolean abroad = "international".equals(r.param("journeyType"));
        JSONObject data = new JSONObject();
        for (String type : new String[] {"adult", "child", "infant"}) {
            String passport = abroad ? "YES" : "NO";
            data.put(type, new JSONObject().put("title", "YES").put("firstName", "YES").put("lastName", "YES")
                    .put("dob", abroad || !type.equals("adult") ? "YES" : "NO")
                    .put("passportNumber", passport).put("passportExpiryDate", passport)
                    .put("passportIssuingCountry", passport).put("paxNationality", passport)
                    .put("frequentFlierNumber", r.param("airlineCodes") == null ? "NO" : "OPTIONAL"));
        }
        return StubServer.Response.json(new JSONObject().put("data", data));
    }
}
