package analytics;

import com.jalrono.lib.utils.http.HttpClient;

/** Values the web pages of the app are told about the app. */
public final class AnalyticsConstants {

    private AnalyticsConstants() {
    }

    public static final class Source {

        /** The source the app's requests are tagged with. */
        public static final String ixiSrc = HttpClient.getInstance().getIxiSrc();

        private Source() {
        }
    }
}
