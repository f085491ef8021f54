package com.jalrono.lib.common.login.ui;

import android.app.Activity;
import android.view.View;

/** The toolbar's back arrow: the same as the back key. */
public class ToolbarBackClickListener implements View.OnClickListener {

    private final Activity activity;

    public ToolbarBackClickListener(Activity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
