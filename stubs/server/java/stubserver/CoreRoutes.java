package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The shared core's paths: the app updater's settings per app (with each bus provider's contact), the
 * train app's static pages, the currency rates, and the ids of the outside services that reach a user or
 * device, which it keeps by session (or "anonymous").
 */
public final class CoreRoutes {

    private static final Map<StubServer, CoreRoutes> INSTANCES = new WeakHashMap<>();

    /** By session token: service client to its id. */
    private final Map<String, Map<String, String>> serviceIdentifiers = new LinkedHashMap<>();

    private CoreRoutes() {
    }

    public static CoreRoutes of(StubServer s) {
        synchronized (INSTANCES) {
            return INSTANCES.get(s);
        }
    }

    /** The ids last sent by a session (null: without one), by service client. */
    public synchronized Map<String, String> serviceIdentifiers(String token) {
        Map<String, String> ids = serviceIdentifiers.get(token == null ? "anonymous" : token);
        return ids == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(ids);
    }

    private synchronized StubServer.Response syncServiceIdentifiers(StubServer.Request r) throws JSONException {
        JSONArray sent;
        try {
            sent = new JSONObject(r.body).getJSONArray("serviceIdentifiers");
            for (int i = 0; i < sent.length(); i++) {
                JSONObject id = sent.getJSONObject(i);
                id.getString("client");
                id.getString("fieldValue");
            }
        } catch (JSONException e) {
            return StubServer.Response.json(400, new JSONObject().put("errors", new JSONObject().put("code", 400).put("message", "serviceIdentifiers expected")));
        }
        String token = r.headers.get("authorization");
        Map<String, String> ids = serviceIdentifiers.computeIfAbsent(token == null ? "anonymous" : token, k -> new LinkedHashMap<>());
        for (int i = 0; i < sent.length(); i++) {
            ids.put(sent.getJSONObject(i).getString("client"), sent.getJSONObject(i).getString("fieldValue"));
        }
        return StubServer.Response.json(new JSONObject().put("success", true).put("data", new JSONObject(ids)));
    }

    static void register(StubServer s) {
        CoreRoutes routes = new CoreRoutes();
        synchronized (INSTANCES) {
            INSTANCES.put(s, routes);
        }
        s.route(null, "/api/v2/users/sync/notification/tokens", r -> "POST".equals(r.method) ? routes.syncServiceIdentifiers(r) : null);
        s.route(null, "/static/appupdater/", r -> {
            String file = r.path.substring("/static/appupdater/".length());
            if (!file.matches("[\\w.]+\\.json") || StubServer.class.getResource("/stubserver/data/core/appupdater/" + file) == null) {
                return null;
            }
            // The settings give each bus provider's contact number, as the bus data names it.
            JSONObject settings = new JSONObject(StubServer.data("core/appupdater/" + file));
            JSONArray providers = new JSONObject(StubServer.data("bus/operators.json")).getJSONArray("providers");
            for (int i = 0; i < providers.length(); i++) {
                settings.put("bus_provider_" + providers.getJSONObject(i).getInt("providerId") + "_contact",
                        providers.getJSONObject(i).getString("contact"));
            }
            return StubServer.Response.json(settings);
        });
        // The train app's static pages (trends, Wi-Fi steps, helplines, facts, questions, tips), as files of data/core.
        s.route(null, "/standalone-project-resource/trainAppStatic/", r -> {
            String file = r.path.substring("/standalone-project-resource/trainAppStatic/".length());
            if (!file.matches("\\w+\\.html") || StubServer.class.getResource("/stubserver/data/core/trainAppStatic/" + file) == null) {
                return null;
            }
            return StubServer.Response.html(StubServer.data("core/trainAppStatic/" + file));
        });
        s.route(null, "/api/v2/currency/rates", r -> StubServer.Response.json(StubServer.data("core/currency_rates.json")));
    }
}
