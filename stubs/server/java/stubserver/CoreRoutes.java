package stubserver;

/**
 * The shared core's paths: the app updater's settings per app and the currency rates.
 */
final class CoreRoutes {

    private CoreRoutes() {
    }

    static void register(StubServer s) {
        s.route(null, "/static/appupdater/", r -> {
            String file = r.path.substring("/static/appupdater/".length());
            if (!file.matches("[\\w.]+\\.json") || StubServer.class.getResource("/stubserver/data/core/appupdater/" + file) == null) {
                return null;
            }
            return StubServer.Response.json(StubServer.data("core/appupdater/" + file));
        });
        s.route(null, "/api/v2/currency/rates", r -> StubServer.Response.json(StubServer.data("core/currency_rates.json")));
    }
}
