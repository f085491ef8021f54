/*
 * An abstract view model that seeds a userToken LiveData from the current UserSession token at
 * construction. Subclasses supply launchAuth, which needs a FragmentActivity, and refreshAuth.
 */
package com.jalrono.lib.common.pwa;

import support.arch.lifecycle.SettableLiveData;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.fragment.app.FragmentActivity;

import lib.app.common.core.auth.UserSession;

public abstract class JalronoAuthCallbacks extends AndroidViewModel {

    /**
     * Holds a snapshot taken at construction; observers see later session changes only if
     * something sets this field again.
     */
    public SettableLiveData<String> userToken = new SettableLiveData<>();

    public JalronoAuthCallbacks(Application application) {
        super(application);
        userToken.setValue(UserSession.getInstance().token);
    }

    public LiveData<String> getUserToken() {
        return userToken;
    }

    public abstract void launchAuth(FragmentActivity fragmentActivity);

    public abstract void refreshAuth();
}
