/*
 * Constructs an AndroidViewModel bound to the application and holds no state or methods of its own
 * beyond the constructor.
 */
package com.jalrono.train.ixitrain.local.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class LocalMetroRecentSearchesViewModel extends AndroidViewModel {

    public LocalMetroRecentSearchesViewModel(Application application) {
        super(application);
        new MutableLiveData<>();
        new MutableLiveData<>();
    }
}
