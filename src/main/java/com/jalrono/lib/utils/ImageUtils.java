/*
 * Builds image URLs by joining NetworkUtils' image base URL, a size transform segment, a path kind
 * and an id with a .jpg suffix. Each builder takes an optional Transform; only the first one
 * passed is used, and none means LARGE. Only entity URLs add the source=app query.
 */
package com.jalrono.lib.utils;

public class ImageUtils {

    public static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Each constant carries the path segment placed in the URL for that size.
     */
    public static enum Transform {

        THUMB("t_thumb"),
        SMALL_THUMB("t_sthumb"),
        MEDIUM("t_medium"),
        LARGE("t_large");

        private String transformName;

        private Transform(String transformName) {
            this.transformName = transformName;
        }

        public String getName() {
            return transformName;
        }

        public static Transform getDefault() {
            return LARGE;
        }
    }

    public static String getEntityImageUrl(String entityId, Transform ... transform) {
        // For example, id 42 with no transform gives base + "/t_large/entityId/42.jpg?source=app".
        return NetworkUtils.getImageBaseUrl() + "/" + getTransformName(transform) + "/entityId/" + entityId + ".jpg?source=app";
    }

    public static String getStationImageUrl(String stationCode, Transform ... transform) {
        return NetworkUtils.getImageBaseUrl() + "/" + getTransformName(transform) + "/station_code/" + stationCode + ".jpg"; 
    }

    public static String getAirportImageUrl(String airportCode, Transform ... transform) {
        return NetworkUtils.getImageBaseUrl() + "/" + getTransformName(transform) + "/airport_code/" + airportCode + ".jpg";
    }

    public static String getUserPicUrl(String userId, Transform ... transform) {
        return NetworkUtils.getImageBaseUrl() + "/" + getTransformName(transform) + "/user_pic/" + userId + ".jpg";
    }

    public static String getImageUrl(String entityId, Transform ... transform) {
        return getEntityImageUrl(entityId, transform);
    }

    public static String getUrl(String entityId, Transform ... transform) {
        return getEntityImageUrl(entityId, transform);
    }

    public static String getImageUrlForImageId(String imageId, Transform ... transform) {
        return NetworkUtils.getImageBaseUrl() + "/" + getTransformName(transform) + "/image/" + imageId + ".jpg";
    }

    public static String getProfilePictureUrl(String userId) {
        // Always uses the default LARGE transform, since no Transform is passed on.
        return getUserPicUrl(userId);
    }

    private static String getTransformName(Transform ... transform) {
        Transform transformation = transform.length == 0 ? Transform.getDefault() : transform[0];
        return transformation.getName();
    }

}
