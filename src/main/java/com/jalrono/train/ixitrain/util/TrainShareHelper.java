package com.jalrono.train.ixitrain.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.jalrono.lib.components.framework.ResultCallback;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.ResultListener;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

/**
 * Share links of the train screens: a short link that opens the same search in the app, or its web
 * page where the app is not installed; and where the app opens when it was installed from one.
 */
public final class TrainShareHelper {

    private TrainShareHelper() {
    }

    /** The link to a local train search between two stations of a city, from a time to a time. */
    public static void getShareLink(Activity activity, String originCode, String destinationCode, String origin,
                                    String destination, String startTime, String endTime, String city,
                                    final ResultCallback<TaskResult<String, ResultException>> callback) {
        String path = "www.trainapp.example/trains/local-trains?originCode=" + Uri.encode(originCode)
                + "&destinationCode=" + Uri.encode(destinationCode) + "&origin=" + Uri.encode(origin)
                + "&destination=" + Uri.encode(destination) + "&startTime=" + Uri.encode(startTime)
                + "&endTime=" + Uri.encode(endTime) + "&city=" + Uri.encode(city);
        shortLink(activity, "local/" + originCode + "-" + destinationCode, origin + " - " + destination, path, callback::onResult);
    }

    /** The link to the trains between two stations, on a date when one is given. */
    public static void share(Context context, String originCode, String destinationCode, Date date,
                             final ResultListener<TaskResult<String, ResultException>> listener) {
        String path = "www.trainapp.example/by-train-rail/" + Uri.encode(originCode) + "-to-" + Uri.encode(destinationCode)
                + "-by-train" + (date == null ? "" : "?date=" + new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(date));
        shortLink(context, "trains/" + originCode + "-" + destinationCode, originCode + " - " + destinationCode, path, listener::onResult);
    }

    /** The link to a train's seat availability calendar. */
    public static void requestShareText(Activity activity, String trainName, String trainNumber,
                                        final ResultCallback<TaskResult<String, ResultException>> callback) {
        String path = "www.trainapp.example/trains/seat-availability?trainNumber=" + Uri.encode(trainNumber);
        shortLink(activity, "seats/" + trainNumber, trainNumber + " " + trainName, path, callback::onResult);
    }

    /** The link to the trains due at a station, going on to another when one is given. */
    public static void getStationStatusShareLink(Activity activity, String station, String destination,
                                                 final ResultCallback<TaskResult<String, ResultException>> callback) {
        String path = "www.trainapp.example/trains/station-status?station=" + Uri.encode(station)
                + (StringUtils.isEmpty(destination) ? "" : "&destination=" + Uri.encode(destination));
        shortLink(activity, "station-status/" + station + "-" + destination, station, path, callback::onResult);
    }

    /**
     * The screen the app opens after its first launch: the shared link it was installed from, as a
     * redirect, when the install params hold one; else the home.
     */
    public static void resolveStartDestination(Context context,
                                               ResultCallback<TaskResult<String, ResultException>> callback) {
        String path = JsonUtils.getString(Branch.getInstance(context).getFirstReferringParams(), "$deeplink_path");
        if (StringUtils.isNotEmpty(path)) {
            callback.onResult(TaskResult.<String, ResultException>redirect(path.contains("://") ? path : "https://" + path));
        } else {
            callback.onResult(new TaskResult<String, ResultException>("home"));
        }
    }

    /** A short link to the path, with the path's web page for where the app is not installed. */
    private static void shortLink(Context context, String canonicalIdentifier, String title, final String path,
                                  final Consumer<TaskResult<String, ResultException>> callback) {
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier(canonicalIdentifier)
                .setTitle(title)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);
        LinkProperties linkProperties = new LinkProperties()
                .setFeature("sharing")
                .addControlParameter("$deeplink_path", path)
                .addControlParameter("$desktop_url", "https://" + path);
        branchUniversalObject.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    callback.accept(new TaskResult<String, ResultException>(url));
                } else {
                    callback.accept(new TaskResult<String, ResultException>(new ResultException(error.getErrorCode(), error.getMessage())));
                }
            }
        });
    }
}
