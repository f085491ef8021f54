/*
 * Turns JSON text and JSONObject responses about stations, trains, schedules, ratings, reviews and
 * seat availability into model objects. The string-taking parsers (stations, train infos, station
 * and train ratings) return null for input that fails StringUtils.isNotEmpty, catch JSONException
 * and print its stack trace. They then return whatever was built before the failure. The
 * JSONObject-taking parsers expect the payload under a "data" key and let JSONException reach the
 * caller. The private helpers parseTrain and parseScheduleList are shared: one by
 * parseTrainResponse and parseTrainWithSchedule, the other by parseSchedules and
 * parseTrainWithSchedule. No fields are kept, so calls are independent and may come in any order.
 */
package com.jalrono.train.ixitrain.services;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.model.Fare;
import com.jalrono.train.ixitrain.model.Review;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Station;
import com.jalrono.train.ixitrain.model.StationRating;
import com.jalrono.train.ixitrain.model.StationRatingAndreviews;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;
import com.jalrono.train.ixitrain.model.TrainInfo;
import com.jalrono.train.ixitrain.model.TrainRating;
import com.jalrono.train.ixitrain.model.TrainRatingAndreviews;
import com.jalrono.train.ixitrain.model.TrainWithSchedule;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every method works only on its argument and the objects it creates.
 */
public final class TrainJsonParser {

	/**
	 * Expects a top-level JSON array of station objects. Each object must carry "e" (name) and "a"
	 * (code); a missing one throws inside the loop. Parsing then stops and the stations added so
	 * far are returned, not null.
	 */
	public ArrayList<Station> parseStations(String response) {

		int count = 0;
		JSONArray jsonarray;
		ArrayList<Station> stations = null;
		if (StringUtils.isNotEmpty(response)) {
			try {

				jsonarray = new JSONArray(response);
				int length = jsonarray.length();
				// An empty array gives null rather than an empty list, the same as an empty or
				// missing response.
				if (length <= 0)
					return null;

				stations = new ArrayList<>(
						jsonarray.length());
				
				while (count < jsonarray.length()) {

					Station station = new Station();
					JSONObject jsonobject = jsonarray
							.getJSONObject(count);
					station.setStationName(jsonobject.getString("e"));
					station.setStationCode(jsonobject.getString("a"));
					// The city name is read only when "c" exists, since opt yields null for an
					// absent key while getString would throw.
					if (jsonobject.opt("c") == null) {
					} else {
						station.setCityName(jsonobject.getString("c"));
					}
					// The city id is optional too and stays unset on the station when "xid" is
					// absent.
					if (jsonobject.has("xid")) {
					    station.setCityId(jsonobject.getString("xid"));
					}
					stations.add(station);
					count++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return stations;

	}

	/**
	 * Builds train summaries from a JSON array, reading name "n", number "c" and the origin and
	 * destination codes and names. All six keys are required. The result is capped at five
	 * entries.
	 */
	public ArrayList<TrainInfo> parseTrainInfos(String response) {

		int count = 0;
		JSONArray jsonarray;
		ArrayList<TrainInfo> trainInfos = null;
		if (StringUtils.isNotEmpty(response)) {
			try {

				jsonarray = new JSONArray(response);
				int length = jsonarray.length();
				if (length <= 0)
					return null;

				trainInfos = new ArrayList<>(
						jsonarray.length());
				// Counts added entries apart from the loop index; it rises in step with count, so
				// the cap is reached after the fifth element.
				int outerCount=0;
				while (count < jsonarray.length()) {

					TrainInfo trainInfo = new TrainInfo();
					JSONObject jsonobject = jsonarray
							.getJSONObject(count);
					trainInfo.setName(jsonobject.getString("n"));
					trainInfo.setNumber(jsonobject.getString("c"));
					
					//origin destination
					trainInfo.setOrigin(jsonobject.getString("origin"));
					trainInfo.setOriginName(jsonobject.getString("originName"));
					trainInfo.setDestination(jsonobject.getString("destination"));
					trainInfo.setDestinationName(jsonobject.getString("destinationName"));

					trainInfos.add(trainInfo);
					count++;
					outerCount++;
					// Stops early once five entries exist. For example, an array of 8 trains
					// yields only the first 5, while an array of 3 yields all 3 through the loop
					// ending normally.
					if(outerCount == 5){
						return trainInfos;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return trainInfos;

	}
	
	
    /**
     * Reads aggregate station ratings, the full review list, and optionally the current user's own
     * rating and review from one JSON object. Nothing is built unless the top level has "rating".
     * The result object is created before the nested reads. A later JSONException, such as a
     * missing "reviews" key, therefore returns a partly filled object, not null.
     */
    public StationRatingAndreviews parseStationRatingAndReviews(String response) {

        StationRatingAndreviews stationRatingAndreviews = null;
        if (StringUtils.isNotEmpty(response)) {
            try {

                JSONObject jTopObject = new JSONObject(response);
                if (jTopObject.has("rating")) {
                    
                    stationRatingAndreviews = new StationRatingAndreviews();

                    JSONObject jRatingsObject = null;
                    JSONObject jReviewsObject = null;
                    JSONObject jUserRatingsObject = null;
                    JSONObject jUserReviewsObject = null;
                    
                    // Station Rating and review
                    jRatingsObject = new JSONObject(jTopObject.getString("rating"));
                    jReviewsObject = new JSONObject(jTopObject.getString("reviews"));
                    // "userRating" and "userReviews" are treated as a pair: when the first is
                    // present the second is required, and getString throws if it is absent.
                    if (jTopObject.has("userRating")) {
                        jUserRatingsObject = new JSONObject(jTopObject.getString("userRating"));
                        jUserReviewsObject = new JSONObject(jTopObject.getString("userReviews"));
                    }
                    JSONArray ratingsArray = jRatingsObject.getJSONArray("result");
                    JSONArray reviewsArray = jReviewsObject.getJSONArray("result");
                    // Only the first element of the rating result is used. Its "or", "cr", "sr",
                    // "fr" and "count" fields are all required.
                    if (ratingsArray != null && ratingsArray.length() > 0) {
                        JSONObject jsonobject = ratingsArray.getJSONObject(0);
                        StationRating stationRatings = new StationRating();
                        stationRatings.setOverallRating(jsonobject.getDouble("or"));
                        stationRatings.setCleaninessRating(jsonobject.getDouble("cr"));
                        stationRatings.setSafetyRating(jsonobject.getDouble("sr"));
                        stationRatings.setFoodRating(jsonobject.getDouble("fr"));
                        stationRatings.setCount(jsonobject.getInt("count"));
                        stationRatingAndreviews.settRating(stationRatings);
                    }

                    if (reviewsArray != null && reviewsArray.length() > 0) {
                        ArrayList<Review> stationReviews = new ArrayList<Review>();
                        // Every element of the review result becomes one Review, kept in array
                        // order.
                        for (int i = 0; i < reviewsArray.length(); i++) {
                            Review review = new Review();
                            JSONObject jsonobject = reviewsArray.getJSONObject(i);
                            review.setUserid(jsonobject.getJSONObject("_id").getString("$oid"));
                            // The overall rating is truncated to an int, so an "or" of 4.7 is
                            // stored as 4.
                            review.setOverallRating((int)jsonobject.getDouble("or"));
                            // Only the first entry of each review's "r" array supplies the text,
                            // optional user name and picture, and the date "cd".
                            JSONObject reviewObj = jsonobject.getJSONArray("r").getJSONObject(0);
                            review.setReviewText(reviewObj.getString("t"));
                            if (reviewObj.has("un")) {
                                review.setUserName(reviewObj.getString("un"));
                            }
                            if (reviewObj.has("upic")) {
                                review.setUserPic(reviewObj.getString("upic"));
                            }
                            review.setReviewDate(reviewObj.getString("cd"));
                            stationReviews.add(review);
                        }
                        stationRatingAndreviews.setReviewList(stationReviews);
                    }
                    // Station review ends

                    // user rating
                    if (jUserRatingsObject != null) {
                        JSONArray userRatingsArray = jUserRatingsObject.getJSONArray("result");
                        if (userRatingsArray != null && userRatingsArray.length() > 0) {
                            JSONObject jsonobject = userRatingsArray.getJSONObject(0);
                            StationRating stationRatings = new StationRating();
                            stationRatings.setOverallRating(jsonobject.getDouble("or"));
                            stationRatings.setCleaninessRating(jsonobject.getDouble("cr"));
                            stationRatings.setSafetyRating(jsonobject.getDouble("sr"));
                            stationRatings.setFoodRating(jsonobject.getDouble("fr"));
                            stationRatings.setCount(jsonobject
                                    .getInt("count"));
                            stationRatingAndreviews.setUserRating(stationRatings);
                        }
                    }
                    // user rating ends

                    // user review
                    
                    if (jUserReviewsObject != null) {
                        JSONArray userReviewsArray = jUserReviewsObject.getJSONArray("result");
                        // Unlike the general review list, only the first user review is taken and
                        // stored as a single Review.
                        if (userReviewsArray != null && userReviewsArray.length() > 0) {
                            Review userReview = new Review();
                            JSONObject jsonobject = userReviewsArray.getJSONObject(0);
                            userReview.setUserid(jsonobject
                                    .getJSONObject("_id").getString("$oid"));
                            userReview.setOverallRating((int)jsonobject.getDouble("or"));
                            JSONObject reviewObj = jsonobject.getJSONArray("r").getJSONObject(0);
                            userReview.setReviewText(reviewObj.getString("t"));
                            if (reviewObj.has("un")) {
                                userReview.setUserName(reviewObj.getString("un"));
                            }
                            if (reviewObj.has("upic")) {
                                userReview.setUserPic(reviewObj.getString("upic"));
                            }
                            userReview.setReviewDate(reviewObj.getString("cd"));
                            stationRatingAndreviews.setUserReview(userReview);
                        }
                    }
                    // user review Ends
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return stationRatingAndreviews;

    }


    /**
     * Follows the same flow as the station version, but fills TrainRating objects. These carry
     * commuter-friendly ("cfr") and on-time ("otr") scores in place of the safety score. The
     * result is null without a top-level "rating" key. A JSONException after that point returns
     * the object in whatever state it has reached.
     */
    public TrainRatingAndreviews parseTrainRatingAndReviews(String response) {

        TrainRatingAndreviews trainRatingAndreviews = null;
        if (StringUtils.isNotEmpty(response)) {
            try {

                JSONObject jTopObject = new JSONObject(response);
                if (jTopObject.has("rating")) {

                    trainRatingAndreviews = new TrainRatingAndreviews();

                    JSONObject jRatingsObject = null;
                    JSONObject jReviewsObject = null;
                    JSONObject jUserRatingsObject = null;
                    JSONObject jUserReviewsObject = null;

                    jRatingsObject = new JSONObject(jTopObject.getString("rating"));
                    jReviewsObject = new JSONObject(jTopObject.getString("reviews"));

                    // As for stations, a present "userRating" makes "userReviews" mandatory.
                    if (jTopObject.has("userRating")) {
                        jUserRatingsObject = new JSONObject(jTopObject.getString("userRating"));
                        jUserReviewsObject = new JSONObject(jTopObject.getString("userReviews"));
                    }
                    
                    
                    JSONArray ratingsArray = jRatingsObject.getJSONArray("result");
                    JSONArray reviewsArray = jReviewsObject.getJSONArray("result");
                    // The aggregate rating comes from the first result element alone. Every listed
                    // score and "count" must exist, or the whole remaining parse is abandoned.
                    if (ratingsArray != null && ratingsArray.length() > 0) {
                        JSONObject jsonobject = ratingsArray.getJSONObject(0);
                        TrainRating trainRatings = new TrainRating();
                        trainRatings.setOverallRating(jsonobject.getDouble("or"));
                        trainRatings.setCleaninessRating(jsonobject.getDouble("cr"));
                        trainRatings.setCommuterFriendlyRating(jsonobject.getDouble("cfr"));
                        trainRatings.setFoodRating(jsonobject.getDouble("fr"));
                        trainRatings.setOnTimeRating(jsonobject.getDouble("otr"));
                        trainRatings.setCount(jsonobject.getInt("count"));
                        trainRatingAndreviews.settRating(trainRatings);
                    }
                    if (reviewsArray != null && reviewsArray.length() > 0) {
                        ArrayList<Review> trainReviews = new ArrayList<Review>();
                        for (int i = 0; i < reviewsArray.length(); i++) {
                            Review review = new Review();
                            JSONObject jsonobject = reviewsArray.getJSONObject(i);
                            review.setUserid(jsonobject.getJSONObject("_id").getString("$oid"));
                            // The double rating is cast to int, which drops the fractional part,
                            // for example 3.9 becomes 3.
                            review.setOverallRating((int)jsonobject.getDouble("or"));
                            JSONObject reviewObj = jsonobject.getJSONArray("r").getJSONObject(0);
                            review.setReviewText(reviewObj.getString("t"));
                            if (reviewObj.has("un")) {
                                review.setUserName(reviewObj.getString("un"));
                            }
                            if (reviewObj.has("upic")) {
                                review.setUserPic(reviewObj.getString("upic"));
                            }
                            review.setReviewDate(reviewObj.getString("cd"));
                            trainReviews.add(review);
                        }
                        trainRatingAndreviews.setReviewList(trainReviews);
                    }
                    
                    //user train rating
                    if (jUserRatingsObject != null) {
                        JSONArray userRatingsArray = jUserRatingsObject.getJSONArray("result");
                        if (userRatingsArray != null && userRatingsArray.length() > 0) {
                            JSONObject jsonobject = userRatingsArray.getJSONObject(0);
                            TrainRating trainRatings = new TrainRating();
                            trainRatings.setOverallRating(jsonobject.getDouble("or"));
                            trainRatings.setCleaninessRating(jsonobject.getDouble("cr"));
                            trainRatings.setCommuterFriendlyRating(jsonobject.getDouble("cfr"));
                            trainRatings.setFoodRating(jsonobject.getDouble("fr"));
                            trainRatings.setOnTimeRating(jsonobject.getDouble("otr"));
                            trainRatings.setCount(jsonobject.getInt("count"));
                            trainRatingAndreviews.setUserRating(trainRatings);
                        }
                    }
                    
                    //user train review
                    if (jUserReviewsObject != null) {
                        JSONArray userReviewsArray = jUserReviewsObject.getJSONArray("result");
                        if (userReviewsArray != null && userReviewsArray.length() > 0) {
                            Review userReview = new Review();
                            JSONObject jsonobject = userReviewsArray.getJSONObject(0);
                            userReview.setUserid(jsonobject
                                    .getJSONObject("_id").getString("$oid"));
                            userReview.setOverallRating((int)jsonobject.getDouble("or"));
                            JSONObject reviewObj = jsonobject.getJSONArray("r").getJSONObject(0);
                            userReview.setReviewText(reviewObj.getString("t"));
                            if (reviewObj.has("un")) {
                                userReview.setUserName(reviewObj.getString("un"));
                            }
                            if (reviewObj.has("upic")) {
                                userReview.setUserPic(reviewObj.getString("upic"));
                            }
                            userReview.setReviewDate(reviewObj.getString("cd"));
                            trainRatingAndreviews.setUserReview(userReview);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return trainRatingAndreviews;

    
    }
	
	/**
	 * Maps one train description object to a Train. It requires "code", "localName", "doo" and
	 * "enabled" and treats every other field as optional. Absent optional fields leave the Train's
	 * own defaults in place.
	 */
	private Train parseTrain(JSONObject trainObj) throws JSONException {
        Train train = new Train();
        train.setTrainNumber(trainObj.getString("code"));
        train.setTrainName(trainObj.getString("localName"));
        // Origin and destination are nested objects whose "code" and "localName" become the
        // boarding and de-boarding station fields.
        if (trainObj.has("origin")) {
            JSONObject originObj = trainObj.getJSONObject("origin");
            train.setBoard(originObj.getString("code"));
            train.setBoardStation(originObj.getString("localName"));
        }
        if (trainObj.has("destination")) {
            JSONObject destinationObj = trainObj.getJSONObject("destination");
            train.setDeBoard(destinationObj.getString("code"));
            train.setDeBoardStation(destinationObj.getString("localName"));
        }
        
        //fare classes
        if (trainObj.has("trainClassTypes")) {
            // Fare classes are copied as strings in array order; this list order matters to
            // callers that pick a class by position.
            JSONArray classTypesArray = trainObj.getJSONArray("trainClassTypes");
            int length = classTypesArray.length();
            ArrayList<String> fareClasses = new ArrayList<String>(length);
            for (int j = 0; j < length; j++) {
                fareClasses.add(classTypesArray.getString(j));
            }
            train.setFareClasses(fareClasses);
        }
        String daysOfOpertaion = trainObj.getString("doo");
        ArrayList<String> trainDays = null;
        // The days-of-operation text is trimmed, split on commas and each part trimmed again. For
        // example " Mon, Tue ,Wed" yields Mon, Tue and Wed. An empty "doo" still yields a list
        // holding one empty string, because splitting an empty string returns one element.
        String[] daysarray = daysOfOpertaion.trim().split(",");
        int len = daysarray.length;
        trainDays = new ArrayList<String>(len);
        for (int j = 0; j < len; j++) {
            trainDays.add(daysarray[j].trim());
        }
        train.setDays(trainDays);
        
        if (trainObj.has("locomotive")) {
            train.setLocomotive(trainObj.getString("locomotive"));
        }
        if (trainObj.has("pantry")) {
            train.setPantryCar(trainObj.getBoolean("pantry"));
        }
        if (trainObj.has("catering")) {
            train.setCatering(trainObj.getBoolean("catering"));
        }
        train.setEnabled(trainObj.getBoolean("enabled"));
        
        // The average rating is read as text and converted. A non-numeric value throws
        // NumberFormatException, which is not a JSONException and is not declared here.
        if (trainObj.has("averageRating")) {
            train.setAverageRating(Double.parseDouble(trainObj.getString("averageRating")));
        }
        if (trainObj.has("locomotives")) {
            JSONArray locomotivesArray = trainObj.getJSONArray("locomotives");
            List<String> locomotives = new ArrayList<String>(locomotivesArray.length());
            for (int i = 0; i < locomotivesArray.length(); i++) {
                locomotives.add(locomotivesArray.getString(i));
            }
            // The cast holds because the list was created as an ArrayList just above.
            train.setLocomotives((ArrayList<String>) locomotives);
        }
        if (trainObj.has("trainType")) {
            train.setTrainType(trainObj.getString("trainType"));
        }
        if (trainObj.has("rakeType")) {
            train.setRakeType(trainObj.getString("rakeType"));
        }
        
        return train;
    }
	
	/**
	 * Unwraps the "data" object and parses it as a single train; a null input or a missing "data"
	 * key gives null.
	 */
	public Train parseTrainResponse(JSONObject jobject ) throws JSONException {
	    if (jobject != null && jobject.has("data")) {
	        JSONObject dataObj = jobject.getJSONObject("data");
	        return parseTrain(dataObj);
	    }
	    return null;
	}
	
    /**
     * Returns null for a null input or missing "data". Once "data" exists, its "schedules" array
     * is required.
     */
    public List<Schedule> parseSchedules(JSONObject jobject ) throws JSONException {
        List<Schedule> schedules = null;
        if (jobject != null && jobject.has("data")) {
            JSONObject dataObject = jobject.getJSONObject("data");
            schedules = parseScheduleList(dataObject.getJSONArray("schedules"));
        }
        return schedules;
    }

    /**
     * Turns each schedule element into a Schedule, keeping array order. "distance", "routeNo",
     * "destination" (with "code" and "localName") and "ifHalts" are required. Arrival and
     * departure days and times, coordinates, platform, delay and loco index are set only when
     * present. The list is never null, and an empty array gives an empty list.
     */
    private List<Schedule> parseScheduleList(JSONArray schedulesArray) throws JSONException {
        List<Schedule> schedules = null;
        int length = schedulesArray.length();
        schedules = new ArrayList<Schedule>(length);
        for (int j = 0; j < length; j++) {
            Schedule schedule = new Schedule();
            JSONObject schedObject = schedulesArray.getJSONObject(j);

            if (schedObject.has("dayOfArrival")) {
                schedule.setDayArrive(schedObject.getInt("dayOfArrival"));
            }
            if (schedObject.has("dayOfDeparture")) {
                schedule.setDayDepart(schedObject.getInt("dayOfDeparture"));
            }
            schedule.setDistance(schedObject.getInt("distance"));
            if (schedObject.has("dstArrive")) {
                schedule.setDstArrive(schedObject.getString("dstArrive"));
            }
            schedule.setRouteNo(schedObject.getInt("routeNo"));
            // The stop's station comes from the nested "destination" object, which also supplies
            // optional latitude and longitude.
            JSONObject destObject = schedObject.getJSONObject("destination");
            schedule.setDstCode(destObject.getString("code"));
            schedule.setDstName(destObject.getString("localName"));
            if (destObject.has("latitude")) {
                schedule.setLatitude(destObject.getDouble("latitude"));
            }
            if (destObject.has("longitude")) {
                schedule.setLongitude(destObject.getDouble("longitude"));
            }
            if (schedObject.has("dstDepart")) {
                schedule.setDstDepart(schedObject.getString("dstDepart"));
            }
            schedule.setHalts(schedObject.getBoolean("ifHalts"));
            if (schedObject.has("orgArrive")) {
                schedule.setOrgArrive(schedObject.getString("orgArrive"));
            }
            if (schedObject.has("orgDepart")) {
                schedule.setOrgDepart(schedObject.getString("orgDepart"));
            }
            if (schedObject.has("platform")) {
                schedule.setPlatform(schedObject.getInt("platform"));
            }
            if (schedObject.has("delay")) {
                schedule.setDelay(schedObject.getLong("delay"));
            }
            if (schedObject.has("locoIndex")) {
                schedule.setLocoIndex(schedObject.getInt("locoIndex"));
            }
            schedules.add(schedule);
        }
        return schedules;
    }
    
    /**
     * Combines a train and its stop list from one "data" object. Both "info" and "schedules" are
     * optional, so a "data" object with neither gives a TrainWithSchedule whose train and schedule
     * list were never set.
     */
    public TrainWithSchedule parseTrainWithSchedule(JSONObject jobject ) throws JSONException {
        TrainWithSchedule trainScheduleData = null;
        if (jobject != null && jobject.has("data")) {
            JSONObject dataObject = jobject.getJSONObject("data");
            trainScheduleData = new TrainWithSchedule();
            if (dataObject.has("info")) {
                trainScheduleData.setTrain(parseTrain(dataObject.getJSONObject("info")));
            }
            if (dataObject.has("schedules")) {
                trainScheduleData.setScheduleList(parseScheduleList(dataObject.getJSONArray("schedules")));
            }
        }
        return trainScheduleData;
    }
    
	
	/**
	 * Parses a list of trains, with their fares, between two stations from the "data" array.
	 * Returns null when the input is null or has no "data", and an empty list for an empty array.
	 * Each element requires its dates, boarding and de-boarding fields, an "attributes" object and
	 * a "fares" object; any missing one throws to the caller.
	 */
	public List<Train> parseTrainList(JSONObject jobject) throws JSONException {
		
		List<Train> trainList = null;
		JSONArray jarray = null;
		int len = 0;
		if (jobject != null) {
			if (jobject.has("data")) {
				
				jarray = jobject.getJSONArray("data");
				len = jarray.length();
				trainList = new ArrayList<Train>(len);
				for (int i=0; i<len; i++) {
					Train train = new Train();
					JSONObject trainObj = jarray.getJSONObject(i);
					// The top-level date fields are kept as text here and combined with the
					// attribute times further down.
					train.setArrivalDate(trainObj.getString("arrivalDate"));
					train.setStationElapsed(trainObj.getString("stationsElapsed"));
					train.setBoard(trainObj.getString("board"));
					train.setBoardStation(trainObj.getString("boardStation"));
					train.setDepartDate(trainObj.getString("departDate"));
					train.setDeBoard(trainObj.getString("deboard"));
					train.setDeBoardStation(trainObj.getString("deboardStation"));
					
					//attributes obj 
					JSONObject attributesObj = trainObj.getJSONObject("attributes");
					if (attributesObj != null) {
						train.setArrivalTime(attributesObj.getString("arrivalTime"));
						// Days of operation come from "daysOfOperation" as a single string and are
						// stored through setBinDays, unlike parseTrain, which splits "doo" into a
						// list.
						train.setBinDays(attributesObj.getString("daysOfOperation"));
						train.setDay(attributesObj.getInt("dayOfJourney"));
						train.setDepartureTime(attributesObj.getString("departTime"));
						train.setTrainName(attributesObj.getString("localName"));
						train.setTrainNumber(attributesObj.getString("number"));
						train.setTrainType(attributesObj.getString("type"));
						
						//fare Classes
						JSONArray classArray = attributesObj.getJSONArray("fareClasses");
						int length = classArray.length();
						ArrayList<String> fareClasses = new ArrayList<String>(length);
						for(int k=0;k<length;k++)
						{
							// Each fare class is taken through toString, so non-string array
							// entries are still stored as text.
							fareClasses.add(classArray.get(k).toString());
						}
						train.setFareClasses(fareClasses);
                        // The rating is applied only when the key exists, is not JSON null and
                        // passes StringUtils.isNotEmpty. A present but null rating therefore
                        // leaves the model's default in place.
                        if (attributesObj.has("averageRating")
                                && !attributesObj.isNull("averageRating")) {
                            String rating = attributesObj.getString("averageRating");
                            if (StringUtils.isNotEmpty(rating)) {
                                train.setAverageRating(Double.parseDouble(rating));
                            }
                        }
					}
					
					//fares obj
					JSONObject faresObj = trainObj.getJSONObject("fares");
					HashMap<String, Fare> fares = new HashMap<String, Fare>();
					// Depends on the fare classes set from "attributes" above. Each listed class
					// must have its own object under "fares" or getJSONObject throws. Fares are
					// keyed by the class string, so a class listed twice is parsed twice and the
					// later Fare replaces the earlier one.
					for (String fareClass : train.getFareClasses()) {
					    JSONObject fareObj = faresObj.getJSONObject(fareClass);
					    Fare fare = new Fare();
					    fare.setBaseFare(fareObj.getInt("baseFare"));
					    fare.setRailwayCharges(fareObj.getInt("railwayCharges"));
					    fare.setServiceCharge(fareObj.getInt("serviceCharge"));
					    // Tatkal, other and catering charges are optional; base fare, railway
					    // charges and service charge are required for every class.
					    if (fareObj.has("tatkalCharges")) {
					        fare.setTatkalCharges(fareObj.getInt("tatkalCharges"));
					    }
					    if (fareObj.has("otherCharges")) {
					        fare.setOtherCharges(fareObj.getInt("otherCharges"));
					    }
					    if (fareObj.has("cateringCharges")) {
					        fare.setCateringCharges(fareObj.getInt("cateringCharges"));
					    }
					    fares.put(fareClass, fare);
					}
					
					// Date and time are joined with ", " so that, for example, departDate
					// "yyyy-MM-dd" text and departTime "HH:mm:ss" text together match this
					// pattern.
					String format = "yyyy-MM-dd, HH:mm:ss";
					
					train.setDepDateWithTime(AppUtils.parseDate(format, train.getDepartDate()+", "+train.getDepartureTime()));
					train.setArrDateWithTime(AppUtils.parseDate(format, train.getArrivalDate()+", "+train.getArrivalTime()));
					
					// The duration is asked for in Calendar.MINUTE units, with the arrival moment
					// passed before the departure moment. It relies on both parsed dates being set
					// on the two lines above.
					train.setDuration(AppUtils.getTimeDifference(train.getArrDateWithTime(), train.getDepDateWithTime(), Calendar.MINUTE));
					
					train.setFares(fares);
					// Select the last fare class unless the first one is GN
					if(train.getFareClasses()!=null&&(train.getFareClasses().size()>0)&&!train.getFareClasses().get(0).equalsIgnoreCase("GN"))
					{
						// Picks the last listed class as the default. For classes SL, 3A, 2A this
						// gives 2A. For GN, SL, or gn, SL (the check ignores case), or an empty
						// list, nothing is selected.
						train.setSelectedClass(train.getFareClasses().get(train.getFareClasses().size()-1));
					}
					//selectedClass = null is in case of GN
					trainList.add(train);
					
				}
				
				return trainList;
				
			}
		}
		
		return null;
	}

    /**
     * Builds an availability result from an object with optional keys "p" (prediction), "a" (seat
     * status) and "t" (cache time). It always returns a new response, and fields whose keys are
     * absent stay unset.
     */
    public TrainAvailabilityResponse parseAvailability(JSONObject availabilityJson) {
        TrainAvailabilityResponse avResponse = new TrainAvailabilityResponse();
        if (JsonUtils.hasKey(availabilityJson, "p")) {
            avResponse.setPrediction(JsonUtils.getValue(availabilityJson, "p"));
        }
        if (JsonUtils.hasKey(availabilityJson, "a")) {
            String availabilityStatus = JsonUtils.getString(availabilityJson, "a");
            // A status containing a slash keeps only the text after the first slash, so "X/Y"
            // becomes "Y" and "X/Y/Z" becomes "Y/Z". Otherwise every "AVAILABLE" is shortened, so
            // "AVAILABLE-5" becomes "AVL-5".
            if (availabilityStatus.contains("/")) {
                availabilityStatus = availabilityStatus.substring(availabilityStatus.indexOf("/") + 1);
            } else {
                availabilityStatus = availabilityStatus.replace("AVAILABLE", "AVL");
            }
            avResponse.setSeatStatus(availabilityStatus);
        }
        if (JsonUtils.hasKey(availabilityJson, "t")) {
            // The "t" number is passed to the Date constructor, which reads it as milliseconds
            // since the epoch.
            avResponse.setTimeOfCaching(new Date(JsonUtils.getLong(availabilityJson, "t")));
        }
        return avResponse;
    }
}
