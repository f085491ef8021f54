/*
 * Sends rating submissions and review votes as form posts through NetworkClient and turns the JSON
 * reply into a result. The number of arguments given to submitRating decides between a station
 * rating and a train rating. The parse helpers count a reply as success only when it has an
 * "exception" field set to false. Failures give null from submitRating and Boolean.FALSE from
 * voteReview.
 */
package com.jalrono.train.ixitrain.services;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.model.StationRatingAndreviews;
import com.jalrono.train.ixitrain.model.TrainRatingAndreviews;
import com.jalrono.train.ixitrain.util.TrackingEvents;
import com.jalrono.train.ixitrain.util.TrainUrls;

import org.json.JSONException;
import org.json.JSONObject;

public final class RatingService {

	/**
	 * Exactly six arguments post a station rating as sc, or, cr, sr, fr and text. Any other count
	 * posts a train rating and reads seven arguments (tn, or, cr, otr, cfr, fr, text), so fewer
	 * than seven throws. Null arguments are left out of the form.
	 */
	public static Object submitRating(String ... params) {
		try {
			if (params.length == 6) {
				JSONObject args = new JSONObject();
				if(params[0]!=null)   
				   args.put("sc", params[0]);
				if(params[1]!=null)
				   args.put("or", params[1]);
				if(params[2]!=null)
				   args.put("cr", params[2]);
				if(params[3]!=null)
				   args.put("sr", params[3]);
				if(params[4]!=null)
				   args.put("fr", params[4]);
				if(params[5]!=null)
				   args.put("text", params[5]);
				String response = NetworkClient.getInstance().post(TrainUrls.getAddTrainStationRatingUrl(), "", args);
				if (response != null) {
					// Tracking runs only after a non-null response and parses params[1] as a
					// double, so it must be numeric; for example, "4" gives 4.0.
					TrackingEvents.trackStationRating(params[0], Double.parseDouble(params[1]));
					return parseStationRating(response);
				}
			} else {
				JSONObject args = new JSONObject();
				if(params[0]!=null)
				   args.put("tn", params[0]);
				if(params[1]!=null)
				   args.put("or", params[1]);
				if(params[2]!=null)
				   args.put("cr", params[2]);
				if(params[3]!=null)
				   args.put("otr", params[3]);
				if(params[4]!=null)
				   args.put("cfr", params[4]);
				if(params[5]!=null)
				   args.put("fr", params[5]);
				if(params[6]!=null)
				   args.put("text", params[6]);
				String response = NetworkClient.getInstance().post(TrainUrls.getAddTrainRatingUrl(), "", args);
				if (response != null) {
					TrackingEvents.trackTrainRating(params[0], Double.parseDouble(params[1]));
					return parseTrainRating(response);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static StationRatingAndreviews parseStationRating(String rawJson) {
		if (StringUtils.isNotEmpty(rawJson)) {
			try {
				JSONObject json = new JSONObject(rawJson);
				// A reply that lacks "exception", has it set to true, or does not parse as JSON
				// yields null.
				if (json.has("exception") && !json.getBoolean("exception")) {
					return new TrainJsonParser().parseStationRatingAndReviews(rawJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static TrainRatingAndreviews parseTrainRating(String rawJson) {
		if (StringUtils.isNotEmpty(rawJson)) {
			try {
				JSONObject json = new JSONObject(rawJson);
				if (json.has("exception") && !json.getBoolean("exception")) {
					return new TrainJsonParser().parseTrainRatingAndReviews(rawJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * params[0] is sent as rid. If params[1] equals "Helpful" (ignoring case) the vote is a like,
	 * "Unhelpful" makes it a dislike, and any other value marks spam. A last argument of "true"
	 * sends the vote to the train review URL, and any other value sends it to the station review
	 * URL.
	 */
	public static Boolean voteReview(String ... params) {
		JSONObject args = new JSONObject();
		try {
			args.put("rid", params[0]);
			args.put("cid", "1");
			if(params[1].equalsIgnoreCase("Helpful")){
				args.put("like", "true");
				args.put("dislike", "false");
				args.put("spam", "false");
			}else if(params[1].equalsIgnoreCase("Unhelpful")){
				args.put("like", "false");
				args.put("dislike", "true");
				args.put("spam", "false");
			}else {
				args.put("like", "false");
				args.put("dislike", "false");
				args.put("spam", "true");
			}
			
			String response = null;
			if(params[params.length-1].equalsIgnoreCase("true"))
			  response = NetworkClient.getInstance().post(TrainUrls.getUpdateTrainReviewUrl(), "", args);
			else
			  response = NetworkClient.getInstance().post(TrainUrls.getUpdateTrainStationReviewUrl(), "", args);
			
			if (response != null) {
				return parseVoteResult(response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Boolean.FALSE;
	}

	/**
	 * Returns TRUE only when the reply has an "exception" field equal to false; for example,
	 * {"exception":false} gives TRUE while {} gives FALSE.
	 */
	private static Boolean parseVoteResult(String rawJson) {
		if (StringUtils.isNotEmpty(rawJson)) {
			try {
				JSONObject json = new JSONObject(rawJson);
				if (json.has("exception") && !json.getBoolean("exception")) {
					return Boolean.TRUE;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return Boolean.FALSE;
	}
}
