package com.jalrono.lib.common.login.ui;

import android.app.Activity;

import androidx.lifecycle.Observer;

import com.jalrono.lib.components.helper.ProgressDialogHelper;

/** Shows the progress dialog while a request runs. */
public class LoadingStateObserver implements Observer<Boolean> {

    private final Activity activity;

    public LoadingStateObserver(Activity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Boolean loading) {
        if (Boolean.TRUE.equals(loading)) {
            ProgressDialogHelper.show(activity);
        } else {
            ProgressDialogHelper.hide(activity);
        }
    }
}
