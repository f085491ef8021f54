package rebook;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;
import com.jalrono.train.ixitrain.trainbooking.payment.model.TrainRebookResponse;

import org.json.JSONException;
import org.json.JSONObject;

import core.Resource;

/** Books a trip again with the payment it already has. */
public class TrainRebookLoader extends AsyncTaskLoader<Resource<TrainRebookResponse, ResultException>> {

    private final String tripId;

    public TrainRebookLoader(Context context, String tripId) {
        super(context);
        this.tripId = tripId;
    }

    @Override
    public Resource<TrainRebookResponse, ResultException> loadInBackground() {
        try {
            return Resource.success(BookingApi.<TrainRebookResponse>post("/trains/v1/booking/rebook",
                    new JSONObject().put("tripId", tripId), TrainRebookResponse.class));
        } catch (ResultException e) {
            return Resource.failure(e);
        } catch (JSONException e) {
            return Resource.failure(new ResultException(0, e.getMessage()));
        }
    }
}
