package com.jalrono.lib.components.framework;

/**
 * A background task whose parameters, progress and result are plain objects.
 */
public abstract class AsyncTask extends android.os.AsyncTask<Object, Object, Object> {

    @Override
    protected abstract Object doInBackground(Object[] params);
}
