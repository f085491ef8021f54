package base

import android.os.AsyncTask

/** An AsyncTask that hands its result to the listener set on it. */
abstract class BaseAsyncTask<Params, Progress, Result> : AsyncTask<Params, Progress, Result>() {

    var postExecuteListener: ((Result?) -> Unit)? = null

    override fun onPostExecute(result: Result?) {
        postExecuteListener?.invoke(result)
    }
}
