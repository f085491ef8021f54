// Stand-in for the caller-ID sign-in SDK (not served; a sign-in service is not rebuilt): the sign-
// in button. It is usable only where the caller-ID app is installed, which it never is on this
// host; a click asks the client for the profile.
package com.obromex.android.sdk;

import android.content.Context;
import android.widget.Button;

public class TrueButton extends Button {

    private TrueClient trueClient;

    public TrueButton(Context context) {
        super(context);
    }

    public void setTrueClient(TrueClient trueClient) {
        this.trueClient = trueClient;
    }

    public boolean isUsable() {
        return false;
    }

    /** Asks for the profile, as a click does. */
    public void a() {
        if (trueClient != null) {
            trueClient.requestProfile();
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        a();
        return true;
    }
}
