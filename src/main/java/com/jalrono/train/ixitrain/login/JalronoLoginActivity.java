/*
 * Hosts the authentication button fragment in fl_login_container and reacts to its callbacks. A
 * successful login and the close button both open TrainActivity and finish this screen. The
 * sign-in and register callbacks open SignInActivity and SignUpActivity on top of it. The fragment
 * is created without a message, and the callbacks are attached before it is added.
 */
package com.jalrono.train.ixitrain.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalrono.lib.auth.callback.AuthenticationCallbacks;
import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.GenericErrorResponse;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainActivity;

public class JalronoLoginActivity extends BaseAppCompatActivity
{

    public static final String TAG2 = JalronoLoginActivity.class.getCanonicalName();

    public static final String TAG = JalronoLoginActivity.class.getSimpleName();

    private ImageView ivClose;


    /**
     * Handed to the fragment in onCreate. The fragment calls it directly for sign-in and sign-up,
     * and passes it to IxiAuth.login for social logins.
     */
    private AuthenticationCallbacks authenticationCallbacks = new AuthenticationCallbacks()
    {
        @Override
        public void onLoginSuccessful (AuthResponse registrationResult)
        {
            super.onLoginSuccessful(registrationResult);
            // This activity is finished here, so it does not stay on the back stack behind
            // TrainActivity.
            startActivity(new Intent(JalronoLoginActivity.this, TrainActivity.class));
            finish();
        }

        @Override
        public void onLoginError (GenericErrorResponse jalronoLoginError)
        {
            // Errors get only the base class handling; the screen stays open.
            super.onLoginError(jalronoLoginError);
        }


        @Override
        public void onSignInClicked()
        {
            super.onSignInClicked();
            Intent intent = new Intent(JalronoLoginActivity.this, SignInActivity.class);
            // This activity is not finished, so going back from sign-in returns here.
            startActivity(intent);
        }

        @Override
        public void onRegisterClicked()
        {
            super.onRegisterClicked();
            Intent intent = new Intent(JalronoLoginActivity.this, SignUpActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ivClose = (ImageView) findViewById(R.id.iv_close);

        ivClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // Closing skips login but leads to the same screen as success, and also removes
                // this activity from the stack.
                startActivity(new Intent(JalronoLoginActivity.this, TrainActivity.class));
                finish();
            }
        });
        JalronoAuthenticationButtonFragment jalronoAuthenticationButtonFragment = JalronoAuthenticationButtonFragment.newInstance();
        jalronoAuthenticationButtonFragment.setCallbacks(authenticationCallbacks);

        // commitAllowingStateLoss does not throw if the activity state is already saved, at the
        // cost that this transaction may not be restored.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_login_container, jalronoAuthenticationButtonFragment, JalronoAuthenticationButtonFragment.TAG2).commitAllowingStateLoss();

    }
}
