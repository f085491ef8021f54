/*
 * Email and password sign-in screen. initViews pre-fills the email, preferring the KEY_EMAIL extra
 * over the stored user email, and wires the forgot-password link, the create-account link and the
 * sign-in button. Sign-in validates locally, checks the network, then calls IxiAuth.login with the
 * shared callbacks. The intent action, which carries an Action constant's name, decides where the
 * flows lead next. On success the screen may start TrainActivity, then broadcasts the logged-in
 * action, sets RESULT_OK and finishes. A forgot-password reply moves to VerifyActivity.
 */
package com.jalrono.train.ixitrain.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.AuthenticationCallbacks;
import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.EmailValidator;
import com.jalrono.lib.auth.common.GenericErrorResponse;
import com.jalrono.lib.auth.common.views.PasswordEditText;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.verify.model.ForgotPasswordResponse;
import com.jalrono.lib.auth.verify.model.VerifyCode;
import com.jalrono.lib.auth.verify.model.VerifyRequest;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.view.AutoValidatingTextInputLayout;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainActivity;

public class SignInActivity extends BaseAppCompatActivity
{

    public static final String TAG = SignInActivity.class.getSimpleName();

    /**
     * Intent extra holding an email to pre-fill; it takes priority over the stored user email.
     */
    public static final String KEY_EMAIL = "KEY_EMAIL";

    private EditText edEmail;

    private Button btnSignIn;

    private PasswordEditText passwordEditText;

    private TextView tvForgotPassword;

    private TextView tvAccountNotExists;

    private AutoValidatingTextInputLayout inputEmail;

    private String email;

    /**
     * One object serves both login and forgotPassword, so both outcomes arrive here.
     */
    private AuthenticationCallbacks authenticationCallbacks = new AuthenticationCallbacks()
    {



        @Override
        public void onLoginStarted ()
        {
            super.onLoginStarted();
        }

        @Override
        public void onLoginSuccessful (AuthResponse registrationResult)
        {
            super.onLoginSuccessful(registrationResult);
            FeedbackUtils.hideKeyboard(SignInActivity.this);
            // TrainActivity is started only for the onboarding action. For any other action,
            // finishing returns to the caller, which sees RESULT_OK.
            if (Action.ONBOARDING.toString().equals(getIntent().getAction()))
            {
                startActivity(new Intent(SignInActivity.this, TrainActivity.class));
            }

            Intent intent = new Intent("com.jalrono.lib.auth.ACTION_USER_LOGGED_IN");
            // Limiting the broadcast to this package means only this app's receivers get the
            // logged-in notice.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

            // Set before finish so a caller that used startActivityForResult receives it.
            setResult(RESULT_OK);
            finish();
        }


        @Override
        public void onLoginError (GenericErrorResponse jalronoLoginError)
        {
            super.onLoginError(jalronoLoginError);

        }


        @Override
        public void onForgotPassword (ForgotPasswordResponse forgotPasswordResponse, String source)
        {
            super.onForgotPassword(forgotPasswordResponse, source);
            Intent intent = new Intent(SignInActivity.this, VerifyActivity.class);
            // The channel is matched without regard to case. If it is neither SMS nor EMAIL, no
            // KEY_VERIFY_CODE extra is added.
            if ("SMS".equalsIgnoreCase(forgotPasswordResponse.getChannel()))
            {
                intent.putExtra("KEY_VERIFY_CODE", VerifyCode.create(forgotPasswordResponse.getAttribute(), source, VerifyRequest.Mode.FORGOT_PASSWORD_MOBILE));
            }
            else if ("EMAIL".equalsIgnoreCase(forgotPasswordResponse.getChannel()))
            {
                intent.putExtra("KEY_VERIFY_CODE", VerifyCode.create(forgotPasswordResponse.getAttribute(), source, VerifyRequest.Mode.FORGOT_PASSWORD_EMAIL));
            }


            // Lazy login is passed on to VerifyActivity. Any other action, including none, becomes
            // onboarding.
            if (SignUpActivity.Action.LAZY_LOGIN.toString().equals(getIntent().getAction()))
            {
                intent.setAction(VerifyActivity.Action.LAZY_LOGIN.toString());

            }
            else
            {
                intent.setAction(VerifyActivity.Action.ONBOARDING.toString());

            }
            startActivity(intent);
            // Finished so that going back from verification does not return to this screen.
            finish();
        }
    };


    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        getSupportActionBar().setTitle(R.string.sign_in_toobar);
        initViews();

    }


    private void initViews ()
    {
        edEmail = (EditText) findViewById(R.id.ed_email);
        btnSignIn = (Button) findViewById(R.id.btn_sign_in);
        passwordEditText = (PasswordEditText) findViewById(R.id.ed_pwd);
        // Hides the password-length hint that PasswordEditText shows.
        passwordEditText.getPasswordLimitTextview().setVisibility(View.GONE);
        tvForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
        tvAccountNotExists = (TextView) findViewById(R.id.tv_account_not_exsists);
        inputEmail = (AutoValidatingTextInputLayout) findViewById(R.id.input_layout_email);

        if (getIntent().getExtras() != null)
        {
            email = getIntent().getExtras().getString(KEY_EMAIL);
        }

        // When either source fills the email, focus moves to the password field so the user can
        // type it directly.
        if (StringUtils.isNotEmpty(email))
        {
            edEmail.setText(email);
            passwordEditText.getEditText().requestFocus();
        }
        else
        {
            if (StringUtils.isNotEmpty(FeedbackUtils.getUserEmail(this)))
            {
                edEmail.setText(FeedbackUtils.getUserEmail(this));
                passwordEditText.getEditText().requestFocus();
            }

        }

        tvForgotPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // The trimmed email must be non-empty and valid before the request is sent.
                // Otherwise only the email field shows an error.
                if (StringUtils.isNotEmpty(edEmail.getText().toString().trim()) && EmailValidator.isValid(edEmail.getText().toString().trim()))
                {
                    IxiAuth.getInstance().forgotPassword(SignInActivity.this, edEmail.getText().toString().trim(), authenticationCallbacks);
                }
                else
                {
                    inputEmail.setError(getString(R.string.error_valid_email));
                }
            }
        });

        tvAccountNotExists.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                Intent intent = new Intent(SignInActivity.this, SignUpActivity.class);
                // Keeps lazy login across the switch to sign-up and maps everything else to
                // onboarding. This screen then finishes, so back does not return to it.
                if (Action.LAZY_LOGIN.toString().equals(getIntent().getAction()))
                {
                    intent.setAction(SignUpActivity.Action.LAZY_LOGIN.toString());
                }
                else
                {
                    intent.setAction(SignUpActivity.Action.ONBOARDING.toString());
                }
                startActivity(intent);
                finish();
            }
        });

        btnSignIn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                if (validateDetails())
                {
                    // The network is checked only after local validation passes, so invalid input
                    // never triggers the no-internet dialog.
                    if (!NetworkUtils.isNetworkAvailable(SignInActivity.this))
                    {
                        FeedbackUtils.showNoInternetDialog(SignInActivity.this);
                    }
                    else
                    {
                        // The email is trimmed but the password is sent exactly as typed.
                        LoginRequest loginRequest = LoginRequest.build(edEmail.getText().toString().trim(), passwordEditText.getText(), IxiAuth.GrantType.EMAILPSSWD);
                        IxiAuth.getInstance().login(SignInActivity.this, loginRequest, authenticationCallbacks);
                    }


                }

            }
        });
    }

    /**
     * The constant names are used as intent action strings and compared with toString().
     */
    public enum Action
    {
        ONBOARDING, LAZY_LOGIN
    }


    /**
     * Checks the email first and stops at the first failure, so only one field shows an error. For
     * example, an invalid email with an empty password flags only the email. It returns true only
     * when both checks pass.
     */
    private boolean validateDetails ()
    {
        boolean isValid = false;
        if (!EmailValidator.isValid(edEmail.getText().toString().trim()))
        {
            inputEmail.setError(getString(R.string.error_valid_email));
        }
        else if (StringUtils.isEmpty(passwordEditText.getText()))
        {
            passwordEditText.getInputLayout().setError(getString(R.string.err_valid_pwd));
        }
        else
        {
            isValid = true;
        }
        return isValid;
    }
}
