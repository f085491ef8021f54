/*
 * Shows a consent alert built from a custom layout whose terms text opens a privacy-policy web
 * page. Accept and Decline each notify the optional callbacks, log an analytics event named after
 * the context's class, and dismiss the dialog. Decline also writes a fixed count to default shared
 * preferences.
 */
package com.jalrono.mypnrlib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.mypnrlib.R;

public class SmsUsageConsentDialog {
    public static final String TAG = SmsUsageConsentDialog.class.getSimpleName();

    public interface Callbacks {
        void onAccept();

        void onDecline();
    }

    public static void showDialog(final Context context, final Callbacks callbacks) {
        // The layout is inflated with no parent, so its root layout parameters are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sms_usage_consent, null);
        view.findViewById(R.id.tv_terms_and_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.iubenda.com/privacy-policy/696667"));
                context.startActivity(intent);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.automatically_organize_trips);
        // With cancel turned off, back or an outside tap does not close the dialog, so the user
        // must press one of the two buttons.
        builder.setCancelable(false);
        builder.setView(view);

        builder.setPositiveButton(R.string.pnr_accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Callbacks may be null, and tracking and dismissal still happen.
                if (callbacks != null) {
                    callbacks.onAccept();
                }
                // The event category is the context's simple class name, such as an activity's
                // class name.
                JalronoTracker.getInstance().trackEvent(context, context.getClass().getSimpleName(), "sms_usage_consent_accept");
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.pnr_decline, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (callbacks != null) {
                    callbacks.onDecline();
                }
                // Writes the value 3 under this key, and commit saves it synchronously before the
                // dialog is dismissed.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putInt("KEY_PREF_SMS_USAGE_CONSENT_DIALOG_DISPLAY_COUNT", 3).commit();
                JalronoTracker.getInstance().trackEvent(context, context.getClass().getSimpleName(), "sms_usage_consent_decline");
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
