package core.app.train.common.location;

/**
 * One fix to send: where and when, and the tokens of the signed-in user it belongs to.
 */
public final class UserLocationParams {

    private final double latitude;
    private final double longitude;
    private final long time;
    private final String authToken;
    private final String userToken;

    public UserLocationParams(double latitude, double longitude, long time, String authToken, String userToken) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.authToken = authToken;
        this.userToken = userToken;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getUserToken() {
        return userToken;
    }
}
