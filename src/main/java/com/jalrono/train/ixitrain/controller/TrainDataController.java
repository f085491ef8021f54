package com.jalrono.train.ixitrain.controller;

import android.content.Context;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.TrainStationStatus;
import com.jalrono.train.ixitrain.services.TrainStationStatusService;

/**
 * The live status of a station from the railway's enquiry site: the trains due there in the next
 * hours, optionally only those going on to another station.
 */
public final class TrainDataController {

    private TrainDataController() {
    }

    public static TaskResult<TrainStationStatus, ResultException> getStationStatus(Context context, String stationName,
            String stationCode, String destinationName, String destinationCode, int hours) {
        TrainStationStatus status = new TrainStationStatusService().fetchStatus(stationName + " (" + stationCode + ")",
                StringUtils.isEmpty(destinationCode) ? "" : destinationName + " (" + destinationCode + ")");
        if (status == null) {
            return new TaskResult<>(new ResultException(111, context.getString(R.string.generic_error_message)));
        }
        return new TaskResult<>(status);
    }
}
