package com.jalrono.lib.common.pwa;

/** The signed-in session that the app's web pages call the server with. */
public final class PwaSession {

    private static final PwaSession INSTANCE = new PwaSession();

    public String authToken;

    private PwaSession() {
    }

    public static PwaSession getInstance() {
        return INSTANCE;
    }
}
