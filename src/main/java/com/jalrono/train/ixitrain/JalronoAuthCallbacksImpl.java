/*
 * Connects the shared auth callbacks to IxiAuth. launchAuth starts a login whose result goes to an
 * AuthResultCallback wrapping this object, and refreshAuth asks IxiAuth to refresh.
 * refreshAuthToken copies IxiAuth's current token into the session holder and into the userToken
 * live value.
 */
package com.jalrono.train.ixitrain;

import android.app.Application;
import androidx.fragment.app.FragmentActivity;

import shared.modules.base.session.token.SessionTokenHolder;
import shared.modules.train.app.AuthResultCallback;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.common.pwa.JalronoAuthCallbacks;

public class JalronoAuthCallbacksImpl extends JalronoAuthCallbacks {

    public JalronoAuthCallbacksImpl(Application application) {
        super(application);
    }

    @Override
    public void launchAuth(FragmentActivity activity) {
        IxiAuth.getInstance().login(activity, "", new AuthResultCallback(this));
    }

    @Override
    public void refreshAuth() {
        IxiAuth.getInstance().refresh();
    }

    public final void refreshAuthToken() {
        String token = IxiAuth.getInstance().getToken();
        SessionTokenHolder.getInstance().authToken = token;
        userToken.setValue(token);
    }
}
