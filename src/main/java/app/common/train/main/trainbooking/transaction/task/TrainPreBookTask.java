package app.common.train.main.trainbooking.transaction.task;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;

import org.json.JSONException;
import org.json.JSONObject;

/** A new booking session for a trip (POST /trains/v1/booking/retry-pre-book). */
public class TrainPreBookTask {

    /** Told the new session, or a response whose message says why there is none. */
    public interface Listener {
        void onPreBook(TrainPreBookResponse response);
    }

    public void preBook(Context context, String tripId, TrainPreBookResponse previous, Listener listener) {
        new AsyncTask<Void, Void, TrainPreBookResponse>() {
            @Override
            protected TrainPreBookResponse doInBackground(Void... voids) {
                try {
                    return BookingApi.post("/trains/v1/booking/retry-pre-book", new JSONObject().put("tripId", tripId),
                            TrainPreBookResponse.class);
                } catch (ResultException | JSONException e) {
                    TrainPreBookResponse failed = new TrainPreBookResponse();
                    failed.setMessage(e.getMessage());
                    return failed;
                }
            }

            @Override
            protected void onPostExecute(TrainPreBookResponse response) {
                listener.onPreBook(response);
            }
        }.execute();
    }
}
