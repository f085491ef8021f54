package viewmodelfactory;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalrono.train.ixitrain.jsinjection.JsInjectionViewModel;

/** Makes the booking page's script view model with its source. */
public class JsInjectionViewModelFactory implements ViewModelProvider.Factory {

    private final JsInjectionViewModel.ScriptSource source;

    public JsInjectionViewModelFactory(JsInjectionViewModel.ScriptSource source) {
        this.source = source;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new JsInjectionViewModel(source);
    }
}
