package unnamed;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

/** The view models of a screen, as the lifecycle library provides them. */
public final class ViewModelProviderHelper {

    private ViewModelProviderHelper() {
    }

    public static ViewModelProvider of(FragmentActivity activity) {
        return ViewModelProviders.of(activity);
    }
}
