package booking;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookRequest;
import com.jalrono.train.ixitrain.trainbooking.payment.model.TrainRebookResponse;
import com.jalrono.train.ixitrain.trainbooking.refunds.ui.model.BookingFailureLoaderUI;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import bookinglisteners.BookingErrorListener;
import core.Resource;

/**
 * Books a paid trip again after the railway's booking step failed: with the same railway user id
 * (retryLiveData) or another one (bookingLiveData). Each answer is the railway booking page to open.
 */
public class TrainBookingViewModel extends ViewModel {

    public final MutableLiveData<Resource<TrainRebookResponse, ResultException>> retryLiveData = new MutableLiveData<>();
    public final MutableLiveData<Resource<TrainRebookResponse, ResultException>> bookingLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    public BookingFailureLoaderUI loaderUi;
    public String retrySource;
    private BookingErrorListener errorListener;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void setErrorListener(BookingErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        executor.shutdown();
    }

    public void retryBooking(String tripId, String loginId, TrainPreBookRequest request) {
        rebook(tripId, loginId, retryLiveData);
    }

    public void retryWithLogin(String tripId, String loginId) {
        rebook(tripId, loginId, bookingLiveData);
    }

    private void rebook(String tripId, String loginId, MutableLiveData<Resource<TrainRebookResponse, ResultException>> target) {
        loadingLiveData.setValue(true);
        if (errorListener != null) {
            errorListener.onStart();
        }
        executor.execute(() -> {
            Resource<TrainRebookResponse, ResultException> result;
            try {
                JSONObject body = new JSONObject().put("tripId", tripId).put("loginId", loginId).put("source", retrySource);
                result = Resource.success(BookingApi.<TrainRebookResponse>post("/trains/v1/booking/rebook", body,
                        TrainRebookResponse.class));
            } catch (ResultException e) {
                result = Resource.failure(e);
            } catch (JSONException e) {
                result = Resource.failure(new ResultException(0, e.getMessage()));
            }
            Resource<TrainRebookResponse, ResultException> answer = result;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                loadingLiveData.setValue(false);
                if (errorListener != null) {
                    if (answer.hasError()) {
                        errorListener.onError(answer.error);
                    }
                    errorListener.onComplete();
                }
                target.setValue(answer);
            });
        });
    }
}
