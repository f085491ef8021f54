package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's own server and for the outside hosts it calls, for tests and the start
 * command. Runs on 127.0.0.1 (JDK http server); each part registers its paths in a {@code *Routes} class
 * and answers from the data files under stubs/server/data and from the state it keeps.
 * {@link #start()} also points the app at it: the system property {@code trainapp.base_url}, which
 * {@code NetworkUtils} reads, and the JVM's http proxy properties for outside hosts.
 */
public final class StubServer {

    /** A request as the routes see it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String host, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            String type = headers.getOrDefault("content-type", "");
            this.form = type.startsWith("application/x-www-form-urlencoded") ? parseQuery(body) : new LinkedHashMap<>();
        }

        /** A query or form parameter. */
        public String param(String name) {
            return query.containsKey(name) ? query.get(name) : form.get(name);
        }
    }

    /** An answer: status, content type, body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final String body;

        public Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object json) {
            return new Response(200, "application/json; charset=utf-8", String.valueOf(json));
        }

        public static Response json(int status, Object json) {
            return new Response(status, "application/json; charset=utf-8", String.valueOf(json));
        }

        public static Response html(String html) {
            return new Response(200, "text/html; charset=utf-8", html);
        }
    }

    /** Answers the requests whose path starts with the prefix it is registered under; null passes on. */
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final List<Object[]> routes = new ArrayList<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
    }

    /** Starts a server with every part's routes, and points the app at it. */
    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            // core
            CoreRoutes.register(s);
            // auth
            AuthRoutes.register(s);
            // pnr
            PnrRoutes.register(s);
            FlightStatusRoutes.register(s);
            VoiceRoutes.register(s);
            // train
            TrainRoutes.register(s);
            // status
            StatusRoutes.register(s);
            // extras
            ExtrasRoutes.register(s);
            WalletRoutes.register(s);
            // booking
            BookingRoutes.register(s);
            // payment
            PaymentRoutes.register(s);
            // hotels
            HotelRoutes.register(s);
            // bus
            BusRoutes.register(s);
            // packages
            PackageRoutes.register(s);
            // flights
            FlightRoutes.register(s);
            FlightTravellerRoutes.register(s);
            // cabs
            CabRoutes.register(s);
            s.server.start();
            s.before = new String[] {System.getProperty("trainapp.base_url"), System.getProperty("http.proxyHost"),
                    System.getProperty("http.proxyPort")};
            System.setProperty("trainapp.base_url", s.baseUrl());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.port()));
            System.setProperty("http.nonProxyHosts", "");
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String[] before;

    public void stop() {
        server.stop(0);
        // The settings go back to what they were before start (the build points the app at this machine).
        restore("trainapp.base_url", before[0]);
        restore("http.proxyHost", before[1]);
        restore("http.proxyPort", before[2]);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Registers a route for a path prefix; optionally only for one outside host (null: any host). */
    public void route(String host, String pathPrefix, Route route) {
        routes.add(new Object[] {host, pathPrefix, route});
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = read(exchange);
            response = null;
            for (Object[] r : routes) {
                String host = (String) r[0];
                if ((host == null || host.equalsIgnoreCase(request.host)) && request.path.startsWith((String) r[1])) {
                    response = ((Route) r[2]).handle(request);
                    if (response != null) {
                        break;
                    }
                }
            }
            if (response == null) {
                response = new Response(404, "application/json", "{\"errors\":[{\"code\":404,\"message\":\"Not found\"}]}");
            }
        } catch (Exception e) {
            response = new Response(500, "application/json", "{\"errors\":[{\"code\":500,\"message\":\"" + e + "\"}]}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        if (response.contentType.startsWith("text/event-stream")) {
            // Server-sent events go out one at a time, a moment apart, as a running search finds them.
            exchange.sendResponseHeaders(response.status, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                String[] events = response.body.split("(?<=\n\n)");
                for (int i = 0; i < events.length; i++) {
                    try {
                        Thread.sleep(i == 0 ? 0 : 2000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    out.write(events[i].getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
            return;
        }
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        // Through the proxy properties the request line holds the whole URL of an outside host.
        java.net.URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : "127.0.0.1";
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        if (uri.getHost() == null && headers.containsKey("host")) {
            host = headers.get("host").replaceAll(":\\d+$", "");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        return new Request(exchange.getRequestMethod(), host, uri.getRawPath() == null ? "/" : URLDecoder.decode(uri.getRawPath(), StandardCharsets.UTF_8),
                parseQuery(uri.getRawQuery()), headers, body.toString(StandardCharsets.UTF_8));
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Reads a data file of stubs/server/data (on the test class path). */
    public static String data(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data/" + name)) {
            if (in == null) {
                throw new IllegalArgumentException("no data file " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
