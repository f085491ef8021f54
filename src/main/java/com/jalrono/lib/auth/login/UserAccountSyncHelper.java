package com.jalrono.lib.auth.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.login.loaders.IxiAuthUserInfoLoader;

/**
 * Enables getting the latest user information from server and updating to the client.
 */
public class UserAccountSyncHelper {

    public interface Callbacks {

        public void onUpdateSuccessful();

        public void onLoggedOut();
    }

    /**
     * Created with the first context passed in; later calls ignore their context argument.
     */
    private static UserAccountSyncHelper userSyncHelper;

    private final SharedPreferences preferences;

    UserAccountSyncHelper(Context context) {
        this.preferences =
                context.getSharedPreferences("com.jalrono.lib.auth.login.preference",
                        Context.MODE_PRIVATE);
    }

    /**
     * Returns an instance of {@link UserAccountSyncHelper}.
     * 
     * @param context is required to fetch shared preferences.
     * @return a UserAccountSyncHelper singleton instance.
     */
    public static UserAccountSyncHelper getInstance(Context context) {
        if (userSyncHelper == null) {
            userSyncHelper = new UserAccountSyncHelper(context);
        }

        return userSyncHelper;
    }

    /**
     * For a logged in user, gets the last sync time from shared preferences and if the current
     * time is more than 1 hour after the last sync it hits the user info service to get the latest
     * details of the user; otherwise it calls onUpdateSuccessful.
     * 
     * @param activity whose loader manager runs the user info loader.
     * @param callbacks which will be informed after service call.
     */
    public void sync(final FragmentActivity activity, final Callbacks callbacks) {
        // Defaults to 0 when never synced, so the first sync of a logged-in user always fetches.
        // The window is 1000*60*60 = 3,600,000 ms: a sync at t fetches again only after t +
        // 3,600,000.
        final long lastSync = this.preferences.getLong("last_sync", 0);
        long currentTime = System.currentTimeMillis();

        // With no logged-in user neither callback is called.
        if (IxiAuth.getInstance().isLoggedIn()) {
            if (currentTime - lastSync > 1000 * 60 * 60) {
                LoaderManager.LoaderCallbacks<AuthResult> loginLoaderCallbacks =
                        new LoaderManager.LoaderCallbacks<AuthResult>() {

                    @Override
                    public Loader<AuthResult> onCreateLoader(int id, Bundle args) {
                        return new IxiAuthUserInfoLoader(activity);
                    }

                    @Override
                    public void onLoadFinished(Loader<AuthResult> loader, AuthResult data) {
                        // Any AuthError is reported as a logout, and last_sync is left unchanged
                        // so the next call fetches again.
                        if (data instanceof AuthError) {
                            if (callbacks != null) {
                                callbacks.onLoggedOut();
                            }
                        } else {
                            // The time is stored for every non-error result, including null, but
                            // only a LoginResult saves the profile and calls onUpdateSuccessful.
                            preferences.edit().putLong("last_sync", System.currentTimeMillis())
                                    .commit();
                            if (data instanceof LoginResult) {
                                LoginResult loginResult = (LoginResult) data;
                                IxiAuth.getInstance().saveUserProfile(loginResult);

                                if (callbacks != null) {
                                    callbacks.onUpdateSuccessful();
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<AuthResult> loader) {
                    }
                };

                // Uses loader id 100 in the activity's loader manager; forceLoad starts the fetch.
                activity.getSupportLoaderManager().restartLoader(100, null, loginLoaderCallbacks)
                        .forceLoad();
            } else {
                if (callbacks != null) {
                    callbacks.onUpdateSuccessful();
                }
            }
        }
    }
}
