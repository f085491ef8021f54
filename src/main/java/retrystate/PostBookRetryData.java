package retrystate;

/**
 * The trip, railway id and error a post-book retry goes on with, kept while the Aadhaar linking page
 * is open, and the source the retry is tracked under.
 */
public final class PostBookRetryData {

    public static String tripId = "";

    public static String loginId = "";

    public static String errorCode = "";

    public static String retrySource;

    private PostBookRetryData() {
    }
}
