/*
 * Builds airport image URLs by joining the image base URL, a size transform path and the airport
 * code.
 */
package com.jalrono.sdk.flight.base.common;

public class ImageUtils {
    public static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * For code "DEL" with no transform given, the result is the base URL +
     * "/t_large/airport_code/DEL.jpg".
     */
    public static String buildAirportImageUrl(String airportCode, Transform... transforms) {
        String transformPath = selectTransformPath(transforms);
        return NetworkUtils.getImageBaseUrl() + "/" +
                transformPath + "/airport_code/" +
                airportCode + ".jpg";
    }

    /**
     * Only the first transform is used and any further arguments are ignored. Passing none gives
     * LARGE.
     */
    private static String selectTransformPath(Transform... transforms) {
        Transform transform = transforms.length == 0 ? Transform.getDefault() : transforms[0];
        return transform.getPath();
    }

    public enum Transform {
        THUMB("t_thumb"),
        SMALL_THUMB("t_sthumb"),
        MEDIUM("t_medium"),
        LARGE("t_large");

        private String path;

        Transform(String path) {
            this.path = path;
        }

        public final String getPath() {
            return path;
        }

        public static Transform getDefault() {
            return Transform.LARGE;
        }
    }
}
