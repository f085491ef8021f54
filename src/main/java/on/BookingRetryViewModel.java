package on;

import androidx.lifecycle.ViewModel;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.network.GenericAPILiveData;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;

import core.Resource;

/** The trip pre-booked again after a failed payment, fetched by the payment screen. */
public class BookingRetryViewModel extends ViewModel {

    public final GenericAPILiveData<Resource<TrainPreBookResponse, ResultException>> retryLiveData = new GenericAPILiveData<>();
}
