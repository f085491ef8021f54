// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): drives the
// screens of a session. The stand-in keeps the option the user picked and runs no idle timer
// (handler is null).
package minkasu2fa;

import android.app.Activity;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import sdkcore.SdkPreferences;

public class SdkController {

    public FragmentActivity activity;
    public Handler handler;
    public OptionItem selectedOption;

    public SdkController(FragmentActivity activity, SdkPreferences preferences, SessionCache sessionCache) {
        this.activity = activity;
    }

    public void selectOption(OptionItem option) {
        selectedOption = option;
    }

    public void resume() {
    }

    public void destroy() {
        activity = null;
    }
}
