/*
 * Flight screen that applies its theme before creation and records a screen view. It hands the SDK
 * an access token for actions that need an account, asking the user to log in first when nobody is
 * logged in.
 */
package com.jalrono.train.ixitrain.flights;

import android.os.Bundle;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.sdk.flight.base.auth.AuthAction;
import com.jalrono.sdk.flight.ui.FlightsActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.util.ScreenTracker;

public class FlightsSdkActivity extends FlightsActivity {


    @Override
    public void runWithLogin(final AuthAction action) {
        // A logged-in user gets the action run at once. Otherwise the action runs only after a
        // successful login; a login error or a cancel leaves it unexecuted.
        if(IxiAuth.getInstance().isUserLoggedIn()){
            String tokenId = IxiAuth.getInstance().getAccessToken();
            action.setToken(tokenId);
            action.execute();
        } else {
            IxiAuth.getInstance().login(this, "Login to book ", new BaseLazyLoginFragment.Callbacks() {
                @Override
                public void onLoginSuccessFull() {
                    String tokenId = IxiAuth.getInstance().getAccessToken();
                    action.setToken(tokenId);
                    action.execute();
                }

                @Override
                public void onLoginError() {

                }

                @Override
                public void onLoginCancelled() {

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views created during setup use it.
        setTheme(R.style.JalronoFlightTheme);
        super.onCreate(savedInstanceState);

        ScreenTracker.trackScreen(FlightsSdkActivity.class.getSimpleName());
    }

}
