package ad

import android.os.AsyncTask

object AsyncTaskUtils {
    /** Cancels every task still running. */
    @JvmStatic
    fun cancelAll(tasks: List<AsyncTask<*, *, *>>) {
        tasks.filter { it.status != AsyncTask.Status.FINISHED }.forEach { it.cancel(true) }
    }
}
