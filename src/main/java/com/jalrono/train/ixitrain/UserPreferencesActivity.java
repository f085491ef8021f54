/*
 * Builds the settings screen from a preference resource, attaches click handlers to individual
 * preferences, and inserts a custom toolbar above the list once the standard layout exists. The
 * handlers act on shared state: the push profile, the saved IRCTC credentials in the
 * "irctc_preferences" store (also opened by WebViewSimpleActivity), and the login session. Logout
 * is asynchronous, so cleanup and finishing happen only in its callback.
 */
package com.jalrono.train.ixitrain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.AuthCallback;
import com.jalrono.lib.components.helper.PushHelper;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.about.AboutActivity;
import com.jalrono.sdk.flight.ui.LoginManager;
import com.jalrono.train.ixitrain.trainbooking.helper.TrainBookingHelper;
import com.jalrono.train.ixitrain.trainstatus.helper.TrainStatusHelper;
import com.jalrono.train.ixitrain.util.TrainSessionUtils;

public class UserPreferencesActivity extends PreferenceActivity {

    public static final String TAG = UserPreferencesActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded before setupPreferences runs, because each findPreference
        // call there expects its key to exist and uses the result directly.
        addPreferencesFromResource(R.xml.user_preferences);
        setupPreferences();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toolbar is added in onPostCreate so that the activity's view tree is already built.
        // The list view's third ancestor is taken as the root LinearLayout, so a different
        // framework layout would make this cast fail.
        final LinearLayout linearLayout =
                (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        final Toolbar toolbar = (Toolbar) LayoutInflater.from(this)
                .inflate(R.layout.toolbar_user_preferences, linearLayout, false);
        toolbar.setTitle(R.string.preferences);
        // Index 0 places the toolbar above the preference list inside that vertical layout.
        linearLayout.addView(toolbar, 0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupPreferences() {
        findPreference(getString(R.string.marketing_notifications_preference))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Reads the value saved under this preference's own key, false when
                        // nothing is stored, and sends it to the push profile.
                        boolean isSelected = preference.getSharedPreferences().getBoolean(preference.getKey(), false);
                        PushHelper.getInstance().updatePushProfile(isSelected);
                        return true;
                    }
                });

        findPreference(getString(R.string.appVersionCode)).setSummary(AppUtils.getVersionName(this));
        findPreference(getString(R.string.knowMore)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                startActivity(new Intent(UserPreferencesActivity.this, AboutActivity.class));
                return true;
            }
        });

        findPreference(getString(R.string.cleanIrctcCred)).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        SharedPreferences.Editor editor;
                        try {
                            editor = UserPreferencesActivity.this
                                    .getSharedPreferences("irctc_preferences",
                                            Context.MODE_PRIVATE).edit();
                            // The USERNAME and PASSWORD keys must match the keys used wherever the
                            // credentials are saved. commit writes synchronously before the toast
                            // confirms the removal.
                            editor.remove("USERNAME");
                            editor.remove("PASSWORD");
                            editor.commit();
                            SuperToast superToast = SuperToast.create(getApplicationContext(),
                                    getString(R.string.irctc_cleaned),
                                    2000, Style.getStyle(2, SuperToast.Animations.FLYIN));
                            superToast.show();
                        } catch (Exception e) {
                        }
                        // Returning false reports the click as not handled, so default preference
                        // handling still runs.
                        return false;
                    }
                });

        Preference logout = findPreference(getString(R.string.prefLoginLogout));
        logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog is indeterminate and cancelable, so the user can close it before
                // logout completes.
                final ProgressDialog progressDialog = ProgressDialog.show(UserPreferencesActivity.this,
                        null, getString(R.string.please_wait), true, true);
                IxiAuth.getInstance().logout(new AuthCallback() {
                    @Override
                    public void onLoggedOut() {
                        // Cleanup runs only once logout reports success. The session, login
                        // manager, booking, session utilities and status data are cleared in that
                        // order, and then the dialog closes and the screen finishes.
                        super.onLoggedOut();
                        IxiAuth.getInstance().clearSession();
                        LoginManager.getInstance().onUserLoggedOut(UserPreferencesActivity.this);
                        TrainBookingHelper.clearUserData();
                        TrainSessionUtils.clearUserData(UserPreferencesActivity.this);
                        TrainStatusHelper.clearUserData(UserPreferencesActivity.this);
                        // The user may already have cancelled the dialog, so it is dismissed only
                        // if it is still showing.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        UserPreferencesActivity.this.finish();
                    }
                });
                return true;
            }
        });

        // The listener is always registered, but without a logged-in user the row is disabled and
        // cannot be clicked. With a logged-in user, its title becomes the logout string.
        if (IxiAuth.getInstance().isUserLoggedIn()) {
            logout.setTitle(R.string.logout);
        } else {
            logout.setEnabled(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
