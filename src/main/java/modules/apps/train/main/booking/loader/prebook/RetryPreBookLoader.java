package modules.apps.train.main.booking.loader.prebook;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;

import org.json.JSONException;
import org.json.JSONObject;

import modules.apps.lib.framework.data.LoaderResult;

/**
 * Pre-books a trip again once its booking session has run out: the server's new session for the
 * same journey and passengers.
 */
public class RetryPreBookLoader extends AsyncTaskLoader<LoaderResult<TrainPreBookResponse, ResultException>> {

    private final String tripId;

    public RetryPreBookLoader(Context context, String tripId) {
        super(context);
        this.tripId = tripId;
    }

    @Override
    public LoaderResult<TrainPreBookResponse, ResultException> loadInBackground() {
        try {
            return new LoaderResult<>(BookingApi.<TrainPreBookResponse>post("/trains/v1/booking/retry-pre-book",
                    new JSONObject().put("tripId", tripId), TrainPreBookResponse.class));
        } catch (ResultException e) {
            return new LoaderResult<>(e);
        } catch (JSONException e) {
            return new LoaderResult<>(new ResultException(0, e.getMessage()));
        }
    }
}
