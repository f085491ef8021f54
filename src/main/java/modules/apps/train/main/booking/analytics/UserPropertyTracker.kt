package modules.apps.train.main.booking.analytics

import android.content.Context

/**
 * Properties of the user's booking (the payment source of the booking under way, ...), kept on the
 * device so that the later steps of the booking report them.
 */
object UserPropertyTracker {

    private const val PREFERENCES = "train_booking_user_properties"

    fun setProperty(context: Context, key: String, value: String) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun getProperties(context: Context): Map<String, *> =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).all
}
