/*
 * Builds the login button panel by inflating a layout and, for each grant type enabled on the
 * IxiAuth singleton, either wiring the email sign-in and register texts to the LoginCallback or
 * adding a social login child fragment into a container of that layout. Email clicks read the
 * callbacks field at click time, while each social fragment gets the value held when it is
 * created, so setCallbacks should run before the view is created. Social fragments go into the
 * activity's fragment manager and are looked up by their TAG2 first, so rebuilding the view does
 * not add a second copy.
 */
package com.jalrono.lib.auth.login;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.auth.AuthResources;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.login.social.facebook.FacebookAuthenticationFragment;
import com.jalrono.lib.auth.login.social.google.GoogleAuthenticationFragment;
import com.jalrono.lib.auth.login.social.googleplus.GooglePlusAuthenticationFragment;

import java.util.List;

public class AuthenticationButtonsFragment extends Fragment {

    public static final String TAG = AuthenticationButtonsFragment.class.getSimpleName();

    /**
     * Canonical, package-qualified name, used the same way as the social fragments' TAG2 values
     * when finding fragments by tag.
     */
    public static final String TAG2 = AuthenticationButtonsFragment.class.getCanonicalName();

    private TextView tvSignIn;

    private TextView tvRegister;

    /**
     * May be null, in which case the email buttons do nothing and social fragments are created
     * with a null listener.
     */
    private LoginCallback callbacks;

    public static enum Modes {
        FB, GP, TC
    }

    private List<Modes> modes;

    /**
     * Takes no arguments; a caller may still call setArguments, since onCreateView forwards
     * getArguments() unchanged to each social fragment.
     */
    public static AuthenticationButtonsFragment newInstance() {
        return new AuthenticationButtonsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view =
                inflater.inflate(AuthResources.Layout.auth_fragment_authentication_buttons, null);

        // Without the email/password grant the container is made INVISIBLE rather than GONE, so it
        // keeps its layout space.
        if (IxiAuth.getInstance().getGrantTypes().contains(IxiAuth.GrantType.EMAILPSSWD)) {
            tvSignIn = (TextView) view.findViewById(AuthResources.Id.tv_sign_in);
            tvRegister = (TextView) view.findViewById(AuthResources.Id.tv_register);

            tvSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a setCallbacks call made after the view
                    // exists still reaches these buttons.
                    if (callbacks != null) {
                        callbacks.onSignInClicked();
                    }
                }
            });

            tvRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks != null) {
                        callbacks.onRegisterClicked();
                    }
                }
            });
        } else {
            view.findViewById(AuthResources.Id.ll_em_pwd_container).setVisibility(View.INVISIBLE);
        }
        // Added only when the grant is enabled and no fragment with this tag is already in the
        // activity's manager; for example, after recreation the restored fragment is found and
        // none is added.
        if (IxiAuth.getInstance().getGrantTypes().contains(IxiAuth.GrantType.FACEBOOK)
                && getActivity().getSupportFragmentManager()
                        .findFragmentByTag(FacebookAuthenticationFragment.TAG2) == null) {
            FacebookAuthenticationFragment facebookAuthenticationFragment =
                    new FacebookAuthenticationFragment();
            facebookAuthenticationFragment.setArguments(getArguments());
            // The listener is copied now; a later setCallbacks call does not reach this fragment.
            facebookAuthenticationFragment.setCallbacks(callbacks);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(AuthResources.Id.fl_fb_login_button_container, facebookAuthenticationFragment,
                            FacebookAuthenticationFragment.TAG2).commit();
        }
        if (IxiAuth.getInstance().getGrantTypes().contains(IxiAuth.GrantType.GOOGLEPLUS)
                && getActivity().getSupportFragmentManager()
                        .findFragmentByTag(GooglePlusAuthenticationFragment.TAG2) == null) {
            GooglePlusAuthenticationFragment fragment = new GooglePlusAuthenticationFragment();
            fragment.setCallbacks(callbacks);
            fragment.setArguments(getArguments());
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(AuthResources.Id.fl_gp_login_button_container, fragment,
                            GooglePlusAuthenticationFragment.TAG2)
                    .commit();
        }
        // Uses the same container id as the Google Plus button, so with both grant types enabled
        // both fragments are added into that one container.
        if (IxiAuth.getInstance().getGrantTypes().contains(IxiAuth.GrantType.GOOGLE)
                && getActivity().getSupportFragmentManager()
                        .findFragmentByTag(GoogleAuthenticationFragment.TAG2) == null) {
            GoogleAuthenticationFragment googleAuthenticationFragment =
                    new GoogleAuthenticationFragment();
            googleAuthenticationFragment.setCallbacks(callbacks);
            googleAuthenticationFragment.setArguments(getArguments());
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(AuthResources.Id.fl_gp_login_button_container, googleAuthenticationFragment,
                            GoogleAuthenticationFragment.TAG2)
                    .commit();
        }

        return view;
    }

    /**
     * Call before the view is created so the social fragments are built with this listener.
     */
    public void setCallbacks(LoginCallback callbacks) {
        this.callbacks = callbacks;
    }
}
