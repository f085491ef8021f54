// Stand-in for the background work library (androidx.work, not served): a worker runs once when
// something starts it; nothing schedules it here. A worker whose work is a coroutine.
package androidx.work

import android.content.Context

abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {

    abstract suspend fun doWork(): Result
}
