package bookingstatus;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingStatus;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingStatusActivityParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import core.Resource;

/**
 * The booking's status at the server once the railway's booking step is over: the status the
 * page reported, stored (statusLiveData), or the server's own record of the trip (detailsLiveData).
 */
public class BookingStatusViewModel extends ViewModel {

    public final MutableLiveData<Resource<TrainBookingStatusActivityParams, ResultException>> statusLiveData = new MutableLiveData<>();
    public final MutableLiveData<Resource<TrainBookingStatusActivityParams, ResultException>> detailsLiveData = new MutableLiveData<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static class TripRequest {
        public final String tripId;

        public TripRequest(String tripId) {
            this.tripId = tripId;
        }
    }

    public static class StatusUpdate {
        public final String tripId;
        public final TrainBookingStatus status;

        public StatusUpdate(String tripId, TrainBookingStatus status) {
            this.tripId = tripId;
            this.status = status;
        }
    }

    public void fetchBookingDetails(TripRequest request) {
        load("/trains/v1/booking/status/" + request.tripId, null, detailsLiveData);
    }

    public void updateBookingStatus(StatusUpdate update) {
        try {
            load("/trains/v1/booking/status/" + update.tripId, new JSONObject().put("status", update.status), statusLiveData);
        } catch (JSONException e) {
            statusLiveData.setValue(Resource.failure(new ResultException(0, e.getMessage())));
        }
    }

    private void load(String path, JSONObject body, MutableLiveData<Resource<TrainBookingStatusActivityParams, ResultException>> target) {
        executor.execute(() -> {
            Resource<TrainBookingStatusActivityParams, ResultException> result;
            try {
                TrainBookingStatusActivityParams params = body == null
                        ? BookingApi.get(path, TrainBookingStatusActivityParams.class)
                        : BookingApi.post(path, body, TrainBookingStatusActivityParams.class);
                result = Resource.success(params);
            } catch (ResultException e) {
                result = Resource.failure(e);
            }
            Resource<TrainBookingStatusActivityParams, ResultException> answer = result;
            new Handler(Looper.getMainLooper()).post(() -> target.setValue(answer));
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        executor.shutdown();
    }
}
