/*
 * Shows a consent screen for reading trips from SMS, stores the user's choice in the MyPNR library
 * and a shared preference, then moves on to the next screen. onCreate adds the consent fragment.
 * Its decline callback navigates at once, while its accept callback asks Dexter for SMS and
 * location permissions. SmsPermissionListener turns the permission report into the library flag
 * and clears the first-launch preference, as decline does. Both paths end in navigateAfterConsent,
 * which asks TrainShareHelper where to go and finishes this activity once a screen is opened.
 * After a denial, navigation waits until the snackbar offering app settings is dismissed.
 */
package com.jalrono.train.ixitrain;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.ResultCallback;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.fragment.SmsUsageConsentFragment;
import com.jalrono.train.ixitrain.util.TrainShareHelper;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class SMSUsageConsentActivity extends BaseAppCompatActivity {

    private static final String TAG = SMSUsageConsentActivity.class.getSimpleName();

    /**
     * One instance is made per activity and passed to Dexter on every accept tap, so each tap is
     * reported to the same handler.
     */
    private SmsPermissionListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_usage_consent);

        // Must be assigned before the fragment is added, because onAccept hands this field to
        // Dexter.
        permissionListener = new SmsPermissionListener();

        SmsUsageConsentFragment consentFragment = new SmsUsageConsentFragment();
        // Declining navigates at once, while accepting first asks for the SMS and location
        // permissions and navigates only from the permission listener.
        consentFragment.setCallbacks(new SmsUsageConsentFragment.Callbacks() {
            @Override
            public void onDecline() {
                MyPNR.getInstance().setUseSmsParsingServiceAlways(false);
                // Mode 0 is MODE_PRIVATE, and commit writes synchronously, so the flag is on disk
                // before navigation starts.
                getSharedPreferences("com.jalrono.trains", 0)
                        .edit()
                        .putBoolean("firstLaunchAfterUpdateV3", false)
                        .commit();
                navigateAfterConsent();
            }

            @Override
            public void onAccept() {
                try {
                    Dexter.checkPermissions(permissionListener, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION);
                } catch (IllegalStateException error) {
                    // A request already running is only logged here; this neither clears the
                    // flag nor navigates.
                    Crashlytics.logException(new Throwable(error.toString()));
                }
            }
        });

        // commitAllowingStateLoss does not throw if the activity state was already saved. The
        // fragment goes into the window's content root, not into a container from the inflated
        // layout.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, consentFragment, SmsUsageConsentFragment.TAG2)
                .commitAllowingStateLoss();
    }

    /**
     * Receives Dexter's answer for the four permissions requested in onAccept and decides both the
     * SMS parsing flag and when to navigate.
     */
    private final class SmsPermissionListener implements MultiplePermissionsListener {

        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {
            // All four must be granted. For example, SMS granted but location denied takes the
            // denied branch and turns SMS parsing off.
            if (report.areAllPermissionsGranted()) {
                MyPNR.getInstance().setUseSmsParsingServiceAlways(true);
                MyPNR.getInstance().loadTripsFromSms();
            } else {
                MyPNR.getInstance().setUseSmsParsingServiceAlways(false);
                // Open Application Settings in Case permission is denied
                Snackbar.make(findViewById(android.R.id.content), R.string.auto_trip_sms_permission,
                        Snackbar.LENGTH_LONG).setAction(getString(R.string.settings),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The package URI opens this app's system settings page, so the
                                // user can grant the permissions by hand.
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                        Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                        .addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar transientBottomBar, int event) {
                                // Also called when the screen is left or destroyed; then nothing opens.
                                if (!isFinishing() && !isDestroyed()) {
                                    navigateAfterConsent();
                                }
                            }
                        })
                        .show();
            }

            // Cleared for both grant and denial, so this depends only on the user having accepted,
            // not on the permission result.
            getSharedPreferences("com.jalrono.trains", 0)
                    .edit()
                    .putBoolean("firstLaunchAfterUpdateV3", false)
                    .commit();
            // Only the granted case navigates here; the denied case navigates from the snackbar's
            // onDismissed, so the settings action stays visible until then.
            if (report.areAllPermissionsGranted()) {
                navigateAfterConsent();
            }
        }

        @Override
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                       PermissionToken token) {
            // No rationale is shown; the request goes straight on to the system permission dialog.
            token.continuePermissionRequest();
        }
    }

    /**
     * Resolves the start destination asynchronously; this activity stays open until the callback
     * runs.
     */
    public void navigateAfterConsent() {
        TrainShareHelper.resolveStartDestination(SMSUsageConsentActivity.this, new ResultCallback<TaskResult<String, ResultException>>() {
            @Override
            public void onResult(final TaskResult<String, ResultException> result) {
                if (result.isSuccess()) {
                    Intent trainIntent = new Intent(SMSUsageConsentActivity.this, TrainActivity.class);
                    startActivity(trainIntent);
                    // Finishing removes the consent screen, so Back from TrainActivity does not
                    // return here.
                    finish();
                } else if (result.isRedirect()) {
                    // Opens the redirect URL with whatever app handles ACTION_VIEW for it. Any
                    // result that is neither success nor redirect starts nothing and leaves this
                    // screen open.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(result.getRedirectUrl()));
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
