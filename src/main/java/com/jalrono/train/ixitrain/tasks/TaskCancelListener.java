/*
 * Cancels the given AsyncTask, interrupting its thread if it is running, when the dialog it is
 * attached to is cancelled; a null task is ignored.
 */
package com.jalrono.train.ixitrain.tasks;

import android.content.DialogInterface;
import android.os.AsyncTask;

public final class TaskCancelListener implements DialogInterface.OnCancelListener {

    private AsyncTask<?, ?, ?> task;

    public TaskCancelListener(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (task != null) task.cancel(true);
    }

}
