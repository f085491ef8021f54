/*
 * Builds the login panel and enables only the sign-in options whose grant types IxiAuth reports as
 * allowed. An optional login message travels in the fragment arguments: onCreate reads it and
 * onCreateView shows it. The host must call setCallbacks. Those callbacks receive the sign-in and
 * sign-up clicks and are handed to IxiAuth.login for the Truecaller, Facebook and Google buttons.
 * The host must be an AppCompatActivity, because those handlers cast getActivity() to it.
 */
package com.jalrono.train.ixitrain.login;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.AuthenticationCallbacks;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.truecaller.android.sdk.TrueButton;

/**
 *         This Fragment provides a view for all the G+ , Facebook , Truecaller auth buttons.
 *         The communication from the fragment to hosting activity is done via callbacks.
 */

public class JalronoAuthenticationButtonFragment extends Fragment
{

    /**
     * The canonical name is used as the fragment's transaction tag by JalronoLoginActivity.
     */
    public static final String TAG2 = JalronoAuthenticationButtonFragment.class.getCanonicalName();

    public static final String KEY_LOGIN_MESSAGE = "KEY_LOGIN_MESSAGE";

    public static final String TAG = JalronoAuthenticationButtonFragment.class.getSimpleName();

    private TextView tvLoginMessage;

    private String loginMessage;

    /**
     * This is held only in memory, not in the arguments bundle. It stays null until setCallbacks
     * is called, including on an instance the framework recreates.
     */
    private AuthenticationCallbacks callbacks;

    private RelativeLayout rlFaceBookContainer;

    private RelativeLayout rlGoogleContainer;

    private RelativeLayout rlTrueCallerContainer;

    private TextView tvSignIn;

    private TextView tvSignUp;

    private TextView tvOr;

    private LinearLayout llLoginContainer;


    /**
     * With no message in the arguments, loginMessage stays null and the message view keeps
     * whatever text the layout gives it.
     */
    public static JalronoAuthenticationButtonFragment newInstance ()
    {
        JalronoAuthenticationButtonFragment jalronoSocialLoginButtonFragment = new JalronoAuthenticationButtonFragment();
        Bundle args = new Bundle();
        jalronoSocialLoginButtonFragment.setArguments(args);
        return jalronoSocialLoginButtonFragment;
    }

    public static JalronoAuthenticationButtonFragment newInstance (String loginMessage)
    {
        JalronoAuthenticationButtonFragment jalronoSocialLoginButtonFragment = new JalronoAuthenticationButtonFragment();
        Bundle args = new Bundle();
        args.putString(KEY_LOGIN_MESSAGE, loginMessage);
        jalronoSocialLoginButtonFragment.setArguments(args);
        return jalronoSocialLoginButtonFragment;
    }


    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            loginMessage = getArguments().getString(KEY_LOGIN_MESSAGE);
        }
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With a null parent, the root's layout_ attributes from the XML are not applied.
        View view = inflater.inflate(R.layout.fragment_authentication_buttons, null);
        tvLoginMessage = (TextView) view.findViewById(R.id.tv_on_demand_login_message);
        llLoginContainer = (LinearLayout) view.findViewById(R.id.ll_login_container);
        tvOr = (TextView) view.findViewById(R.id.tv_or);

        // Only a non-empty message replaces the layout's text.
        if (StringUtils.isNotEmpty(loginMessage))
        {
            tvLoginMessage.setText(loginMessage);
        }

        // The email/password options and the "or" divider appear only when that grant type is
        // enabled. Otherwise their views keep their layout visibility and get no listeners.
        if (IxiAuth.getInstance().getGrantTypes().contains(IxiAuth.GrantType.EMAILPSSWD))
        {
            llLoginContainer.setVisibility(View.VISIBLE);
            tvOr.setVisibility(View.VISIBLE);
            tvSignIn = (TextView) view.findViewById(R.id.tv_sign_in);
            tvSignUp = (TextView) view.findViewById(R.id.tv_sign_up);

            tvSignIn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View view)
                {
                    // Relies on setCallbacks having been called before the user can tap.
                    callbacks.onSignInClicked();
                }
            });

            tvSignUp.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View view)
                {
                    if (callbacks != null)
                    {
                        callbacks.onRegisterClicked();
                    }
                }
            });
        }

        if (IxiAuth.getInstance().getGrantTypes().contains(IxiAuth.GrantType.TRUECALLER))
        {
            // Truecaller needs both the grant type and a usable TrueButton on this device.
            // Otherwise its container is left as the layout defines it.
            if (new TrueButton(getActivity()).isUsable())
            {
                rlTrueCallerContainer = (RelativeLayout) view.findViewById(R.id.rl_true_caller);
                rlTrueCallerContainer.setVisibility(View.VISIBLE);
                rlTrueCallerContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick (View v)
                    {
                        // The same callbacks object passed to setCallbacks receives the outcome of
                        // the login.
                        IxiAuth.getInstance().login((AppCompatActivity) getActivity(), LoginRequest.build(IxiAuth.GrantType.TRUECALLER), callbacks);
                    }
                });
            }
        }

        // The Facebook and Google containers are only given click handlers here. Their visibility
        // comes from the layout.
        if (IxiAuth.getInstance().getGrantTypes().contains(IxiAuth.GrantType.FACEBOOK))
        {
            rlFaceBookContainer = (RelativeLayout) view.findViewById(R.id.rl_facebook);
            rlFaceBookContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View view)
                {
                    IxiAuth.getInstance().login((AppCompatActivity) getActivity(), LoginRequest.build(IxiAuth.GrantType.FACEBOOK), callbacks);
                }
            });
        }

        if (IxiAuth.getInstance().getGrantTypes().contains(IxiAuth.GrantType.GOOGLE))
        {
            rlGoogleContainer = (RelativeLayout) view.findViewById(R.id.rl_google);
            rlGoogleContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View view)
                {
                    IxiAuth.getInstance().login((AppCompatActivity) getActivity(), LoginRequest.build(IxiAuth.GrantType.GOOGLE), callbacks);
                }
            });
        }
        return view;
    }


    /**
     * Must be called before the user interacts with the buttons.
     */
    public void setCallbacks (AuthenticationCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }


}
