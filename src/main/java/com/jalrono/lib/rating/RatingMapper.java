/*
 * Maps a rating to one of five color resources using strict thresholds, so 4.0 gets the good color
 * and anything at or below 1 gets terrible.
 */
package com.jalrono.lib.rating;

import com.jalrono.lib.social.AppResources;

public final class RatingMapper {
    public static int toRatingLabel(Double value) {
        return value > 4 ? AppResources.Color.user_rating_great : value > 3 ? AppResources.Color.user_rating_good : value > 2 ? AppResources.Color.user_rating_okay : value > 1 ? AppResources.Color.user_rating_poor : AppResources.Color.user_rating_terrible;
    }
}
