/*
 * Looks up ratings and reviews for one train: params[0] is appended through buildUrl as a path
 * segment, fetched with a GET, and handed to the inherited parser. Any other parameters are
 * ignored, and an empty array throws.
 */
package com.jalrono.train.ixitrain.services;

import com.jalrono.train.ixitrain.model.TrainRatingAndreviews;

public final class TrainRatingService extends ObjectApiService {

  @Override
  public Object fetch(String[] params) {
    return fetchRating(params);
  }

  @Override
  public String getEndpoint() {
    return "fetchTrainRating";
  }

  public TrainRatingAndreviews fetchRating(String... params) {
    return loadRating(params);
  }

  private TrainRatingAndreviews loadRating(String... params) {
    String url = buildUrl("/" + params[0]);
    String resp = NetworkClient.getInstance().get(url);
    return parser.parseTrainRatingAndReviews(resp);
  }
}
