package com.jalrono.lib.hotels.common.sse;

import android.os.Handler;
import android.os.Looper;

import com.jalrono.lib.utils.http.HttpClient;
import com.squareup.okhttp.Headers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a text/event-stream from a URL on a background thread, with the session's headers that the app's
 * HTTP client sends, and hands each event to the listener registered for its name, on the main thread.
 * The stream is read once: it ends when the server closes it or when onDestroy is called.
 */
public class SseEventSource {

    private enum State {
        IDLE, CONNECTING, OPEN, CLOSED
    }

    private final URL url;
    private final Map<String, IEventCallback> listeners = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile State state = State.IDLE;
    private volatile HttpURLConnection connection;

    public SseEventSource(URL url) {
        this.url = url;
    }

    public void addEventListener(String eventName, IEventCallback callback) {
        listeners.put(eventName, callback);
    }

    public boolean isOpen() {
        return state == State.OPEN;
    }

    public boolean isConnecting() {
        return state == State.CONNECTING;
    }

    public void start() {
        state = State.CONNECTING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, "sse").start();
    }

    public void onDestroy() {
        synchronized (this) {
            state = State.CLOSED;
        }
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private void read() {
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Accept", "text/event-stream");
            Headers session = HttpClient.withSessionHeaders(HttpClient.getInstance().newRequestBuilder(url.toString()).build()).headers();
            for (String name : session.names()) {
                connection.setRequestProperty(name, session.get(name));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            synchronized (this) {
                if (state == State.CLOSED) {
                    return;
                }
                state = State.OPEN;
            }
            post(null, null, "open");
            String name = "message";
            StringBuilder data = null;
            String line;
            while (state == State.OPEN && (line = reader.readLine()) != null) {
                if (line.isEmpty()) {
                    if (data != null) {
                        post(name, data.toString(), "event");
                    }
                    name = "message";
                    data = null;
                } else if (line.startsWith("event:")) {
                    name = line.substring(6).trim();
                } else if (line.startsWith("data:")) {
                    String value = line.substring(5);
                    value = value.startsWith(" ") ? value.substring(1) : value;
                    data = data == null ? new StringBuilder(value) : data.append('\n').append(value);
                }
            }
            if (state != State.CLOSED) {
                state = State.CLOSED;
                post(null, null, "close");
            }
        } catch (IOException e) {
            if (state != State.CLOSED) {
                state = State.CLOSED;
                post(null, null, "error");
            }
        } finally {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void post(final String name, final String data, final String kind) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("event".equals(kind)) {
                    IEventCallback callback = listeners.get(name);
                    if (callback != null) {
                        callback.onEvent(new Event(name, data));
                    }
                    return;
                }
                for (IEventCallback callback : listeners.values()) {
                    if ("open".equals(kind)) {
                        callback.onOpenConnection();
                    } else if ("close".equals(kind)) {
                        callback.onCloseConnection();
                    } else {
                        callback.onError();
                    }
                }
            }
        });
    }
}
