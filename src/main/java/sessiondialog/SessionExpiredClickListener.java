package sessiondialog;

import android.app.Activity;
import android.content.DialogInterface;

/** Closes the screen whose sign-in has expired. */
public class SessionExpiredClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public SessionExpiredClickListener(Activity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
