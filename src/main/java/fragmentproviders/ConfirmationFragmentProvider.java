package fragmentproviders;

import androidx.fragment.app.Fragment;

import com.jalrono.train.ixitrain.trainbooking.booking.ui.TrainBookingConfirmationFragment;

import kotlin.jvm.functions.Function0;

/** Makes the booking summary for the payment screen. */
public class ConfirmationFragmentProvider implements Function0<Fragment> {

    public ConfirmationFragmentProvider(Object host, int id) {
    }

    @Override
    public Fragment invoke() {
        return new TrainBookingConfirmationFragment();
    }
}
