package com.jalrono.train.ixitrain.local.viewmodel;

import a.a.b.q;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;

/**
 * A different class from the one with the same name in the recentsearch model package.
 */
public class LocalMetroRecentSearchesViewModel extends AndroidViewModel {

    public LocalMetroRecentSearchesViewModel(Application application) {
        super(application);
        new q<>();
        new q<>();
    }
}
