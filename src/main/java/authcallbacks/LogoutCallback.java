package authcallbacks;

import com.jalrono.lib.auth.callback.LoginCallback;

/**
 * A logout listener: onLogout runs once the session is cleared.
 */
public abstract class LogoutCallback extends LoginCallback {

    public abstract void onLogout();

    @Override
    public void onLoggedOut() {
        onLogout();
    }
}
