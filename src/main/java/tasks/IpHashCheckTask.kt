package tasks

import android.content.Context
import android.os.AsyncTask
import android.preference.PreferenceManager

/**
 * Checks whether the network hash kept for the railway user ("ip_hash") was made for this user;
 * the listener hears the answer.
 */
class IpHashCheckTask(context: Context, private val userId: String) : AsyncTask<Void, Void, Boolean>() {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    private var listener: ((Boolean) -> Unit)? = null

    fun setPostExecuteListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    override fun doInBackground(vararg params: Void?): Boolean =
        preferences.getString("ip_hash", null) == userId.hashCode().toString()

    override fun onPostExecute(result: Boolean) {
        listener?.invoke(result)
    }
}
