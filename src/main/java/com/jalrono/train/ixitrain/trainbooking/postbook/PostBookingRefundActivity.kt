package com.jalrono.train.ixitrain.trainbooking.postbook

import android.os.Bundle
import com.jalrono.lib.components.activity.BaseAppCompatActivity
import com.jalrono.train.ixitrain.R

/**
 * The page of a paid booking the railway did not take in (pending or failed), as the payment
 * screen opens it: it hosts [PostBookingRefundFragment] with the post-book answer, the trip and
 * its pre-book, the mode (named by KEY_BOOKING_ERROR_RESPONSE_MODE) and back handled by the page.
 */
class PostBookingRefundActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_booking_refund)
        if (savedInstanceState != null) {
            return
        }
        val args = Bundle()
        args.putSerializable("KEY_POST_BOOK_DATA", intent.getSerializableExtra("KEY_POST_BOOK_DATA"))
        args.putSerializable("KEY_PRE_BOOK_RESPONSE", intent.getSerializableExtra("KEY_PRE_BOOK_RESPONSE"))
        args.putString("KEY_TRIP_ID", intent.getStringExtra("KEY_TRIP_ID"))
        args.putSerializable(
            "KEY_BOOKING_ERROR_RESPONSE_MODE",
            PostBookingRefundFragment.MODE.valueOf(intent.getStringExtra("KEY_BOOKING_ERROR_RESPONSE_MODE")!!)
        )
        args.putBoolean("KEY_BACK_PRESS_ENABLED", true)
        val fragment = PostBookingRefundFragment()
        fragment.arguments = args
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_post_booking_refund, fragment, PostBookingRefundFragment.CLASS_NAME)
            .commit()
    }
}
