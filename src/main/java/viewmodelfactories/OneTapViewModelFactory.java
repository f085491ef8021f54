package viewmodelfactories;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalrono.train.ixitrain.home.onetapbooking.viewmodel.OneTapBookingViewModel;

/** Makes the one-tap booking view model for a screen. */
public class OneTapViewModelFactory implements ViewModelProvider.Factory {

    public static final Provider PROVIDER = new Provider();

    private final Context context;

    public OneTapViewModelFactory(Context context) {
        this.context = context;
    }

    /** Gives a screen its factory. */
    public static final class Provider {
        public OneTapViewModelFactory create(Context context) {
            return new OneTapViewModelFactory(context);
        }
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new OneTapBookingViewModel(context);
    }
}
