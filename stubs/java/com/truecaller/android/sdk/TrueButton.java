// Stand-in for the caller-ID sign-in SDK (no registry serves it): its sign-in button. It is never
// usable here (no caller-ID app); a click asks its client, which reports the failure.
package com.truecaller.android.sdk;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class TrueButton extends Button implements View.OnClickListener {

    private TrueClient trueClient;

    public TrueButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public void setTrueClient(TrueClient trueClient) {
        this.trueClient = trueClient;
    }

    public boolean isUsable() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (trueClient != null) {
            trueClient.requestProfile();
        }
    }
}
