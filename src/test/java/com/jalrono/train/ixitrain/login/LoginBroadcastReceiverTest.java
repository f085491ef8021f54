package com.jalrono.train.ixitrain.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.sdk.flight.base.auth.AccessTokenManager;
import com.jalrono.sdk.flight.base.auth.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The login broadcast, delivered by the system to the receiver the manifest declares: flights get the same session. */
@RunWith(RobolectricTestRunner.class)
public class LoginBroadcastReceiverTest {

    @Test
    public void aLoginIsHandedToTheFlightsSession() {
        // what the app's start sets up
        StubServer server = AuthTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.jalrono.lib.auth.login.preference", Context.MODE_PRIVATE).edit()
                .putString("TOKEN", "token-7").putString("TOKEN_TYPE", "bearer").putString("USER_ID", "7")
                .putString("FIRST_NAME", "Asha").putString("EMAIL", "asha@example.com")
                .putString("AUTH_DOMAIN", NetworkUtils.getHost()).putLong("EXPIRES_IN", 3600).commit();

        // what IxiAuth sends once a login is saved
        app.sendBroadcast(new Intent("com.jalrono.lib.auth.ACTION_USER_LOGGED_IN"));
        shadowOf(Looper.getMainLooper()).idle();

        AccessTokenManager flights = AccessTokenManager.getInstance(app);
        assertEquals("token-7", flights.getStoredToken().getToken());
        UserProfile profile = flights.getUserProfile();
        assertEquals("7", profile.getUid());
        assertEquals("asha@example.com", profile.getEmail());
        AuthTestSupport.stop(server);
    }
}
