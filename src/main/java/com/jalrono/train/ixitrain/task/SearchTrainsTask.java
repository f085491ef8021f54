package com.jalrono.train.ixitrain.task;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.services.TrainJsonParser;
import com.jalrono.train.ixitrain.util.TrainUrls;
import com.jalrono.train.ixitrain.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Loads the trains between two stations for the alternate routes; the result is a
 * {@link TaskResult} of the train list, or of a {@link ResultException} when none could be loaded.
 */
public class SearchTrainsTask extends AsyncTask {

    private Context context;
    private String origin;
    private String destination;
    private Date travelDate;

    public SearchTrainsTask(Context context, String origin, String destination, Date travelDate) {
        this.context = context;
        this.origin = origin;
        this.destination = destination;
        this.travelDate = travelDate;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        List<Train> trains = null;
        try {
            String url = TrainUrls.getBetweenStationsUrl(context, origin, destination,
                    travelDate == null ? null : AppUtils.formatDate(travelDate, "ddMMyy"));
            trains = new TrainJsonParser().parseTrainList(CacheManager.getInstance().fetch(JSONObject.class, url, 1));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (trains == null) {
            return new TaskResult<List<Train>, ResultException>(new ResultException(0, "No trains found"));
        }
        return new TaskResult<List<Train>, ResultException>(trains);
    }
}
