/*
 * Shows the refund or follow-up screen after a train booking has failed or is still pending.
 * onViewCreated reads the post-booking response, pre-booking response and mode from the arguments,
 * binds them, and fills one info panel: the action panel when eligibleForAction is true, otherwise
 * the refund panel. Toolbar navigation, optional system back, and the description and link taps
 * all lead to openTransactionHistory. That method rebuilds a back stack ending at this booking's
 * transaction detail and then finishes the host activity. The lateinit fields are set in
 * onViewCreated, so the mode checks and back handling depend on it having run first.
 */
package com.jalrono.train.ixitrain.trainbooking.postbook

import android.content.Intent
import android.text.Html
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.app.TaskStackBuilder
import com.jalrono.lib.hotels.core.R
import com.jalrono.train.ixitrain.TrainActivity
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse
import com.jalrono.train.ixitrain.trainbooking.transcation.TransactionActivity
import com.jalrono.train.ixitrain.trainbooking.transcation.TransactionDetailActivityOld
import analytics.PostBookingAnalytics
import kt.ActionClickListener
import oi.FragmentPostBookingRefundBinding
import com.jalrono.lib.components.fragment.BaseFragment

class PostBookingRefundFragment : BaseFragment() {

    lateinit var binding: FragmentPostBookingRefundBinding
    lateinit var postBookingData: PostBookResponse
    lateinit var preBookResponse: TrainPreBookResponse
    /**
     * Chooses which analytics event back presses and help taps send; a failure event and a pending
     * event carry different parameters.
     */
    lateinit var mode: MODE
    /**
     * Falls back to an empty string when the argument is missing, which gives a toolbar title of
     * just "Booking ID: ".
     */
    lateinit var tripId: String

    companion object {
        @JvmField
        val CLASS_NAME: String = PostBookingRefundFragment::class.java.canonicalName as String
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered only when this argument is true, and otherwise system back
        // keeps its default behaviour. Passing this fragment as lifecycle owner removes the
        // callback when the fragment is destroyed.
        if (arguments?.getBoolean("KEY_BACK_PRESS_ENABLED", false) == true) {
            val callback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPress()
                }
            }
            activity?.onBackPressedDispatcher?.addCallback(this, callback)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes false for attaching because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentPostBookingRefundBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three arguments are required, because a missing one leaves null and the cast to a
        // non-null type throws.
        postBookingData = arguments?.getSerializable("KEY_POST_BOOK_DATA") as PostBookResponse
        preBookResponse = arguments?.getSerializable("KEY_PRE_BOOK_RESPONSE") as TrainPreBookResponse
        mode = arguments?.getSerializable("KEY_BOOKING_ERROR_RESPONSE_MODE") as MODE

        val postBookResponse = postBookingData
        binding.setPostBookResponse(postBookResponse)

        // eligibleForAction is nullable, so only an explicit true takes the action branch, and
        // null or false shows the refund panel.
        if (postBookResponse.eligibleForAction != null && postBookResponse.eligibleForAction == true) {
            val actionResponse = postBookResponse.actionResponse
            binding.clContainerRefundInfo.layoutRefundInfo.visibility = View.VISIBLE
            binding.clContainerRefundInfo.tvTitle.text = actionResponse?.actionData?.title
            binding.clContainerRefundInfo.tvDescription.text = Html.fromHtml(actionResponse?.actionData?.description)
            binding.clContainerRefundInfo.tvInfoLink.text = actionResponse?.infoLinkData?.text
            if (postBookResponse.immEnabled) {
                binding.clContainerRefundInfo.tvVideoLink.text = actionResponse?.videoLinkData?.text
            }
            binding.modifySearch.visibility = View.VISIBLE
            binding.modifySearch.text = actionResponse?.actionOptionPrimary?.text
            // The primary action button appears only in this branch, and its tap is handled by
            // ActionClickListener.
            binding.modifySearch.setOnClickListener(ActionClickListener(actionResponse, this, postBookResponse))
        } else {
            val refundResponse = postBookResponse.refundResponse
            binding.clContainerRefundInfo.layoutRefundInfo.visibility = View.VISIBLE
            binding.clContainerRefundInfo.tvTitle.text = refundResponse?.refundData?.title
            binding.clContainerRefundInfo.tvDescription.text = Html.fromHtml(refundResponse?.refundData?.description ?: "")
            binding.clContainerRefundInfo.tvInfoLink.text = refundResponse?.infoLinkData?.text
            binding.clContainerRefundInfo.tvVideoLink.text = refundResponse?.videoLinkData?.text
        }

        // For example, with immEnabled false the video link is hidden even though the refund
        // branch set its text.
        binding.clContainerRefundInfo.tvVideoLink.visibility = if (!postBookResponse.immEnabled) View.GONE else View.VISIBLE

        tripId = arguments?.getString("KEY_TRIP_ID") ?: ""

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Booking ID: $tripId"
        toolbar.setNavigationOnClickListener {
            handleBackPress()
        }

        binding.run {
            with(postBookingData) {
                // A description tap opens history only when immEnabled is true, and in pending
                // mode refundResponse must also be non-null.
                if (immEnabled) {
                    if (isBookingFailureMode()) {
                        clContainerRefundInfo.tvDescription.setOnClickListener {
                            openTransactionHistory()
                        }
                    } else if (isBookingPendingMode()) {
                        refundResponse?.let {
                            clContainerRefundInfo.tvDescription.setOnClickListener {
                                openTransactionHistory()
                            }
                        }
                    }
                }
                // The video and info links open history in every mode.
                clContainerRefundInfo.tvVideoLink.setOnClickListener {
                    openTransactionHistory()
                }
                clContainerRefundInfo.tvInfoLink.setOnClickListener {
                    openTransactionHistory()
                }
                // A help tap only logs analytics and does not navigate. The failure event's last
                // argument is true when the parent trip ID is non-empty.
                layoutHelp.tvHelp.setOnClickListener {
                    if (isBookingFailureMode()) {
                        PostBookingAnalytics.trackFailedBookingEvent(
                            activity,
                            preBookResponse,
                            "Raise Dispute",
                            "Success",
                            "From Refund bottom screen",
                            preBookResponse.trainPreBookRequest.parentTripId.isNullOrEmpty().not()
                        )
                    } else if (isBookingPendingMode()) {
                        PostBookingAnalytics.trackPendingBookingEvent(activity, "Raise Dispute", tripId)
                    }
                }
            }
        }
    }

    /**
     * Logs a mode-specific back event and then always leaves for transaction history, whether the
     * back came from the toolbar or the system.
     */
    fun handleBackPress() {
        if (isBookingPendingMode()) {
            PostBookingAnalytics.trackPendingBookingEvent(context, "Back Press", tripId)
        } else if (isBookingFailureMode()) {
            PostBookingAnalytics.trackFailedBookingEvent(
                activity,
                preBookResponse,
                "Back Press",
                "Success",
                "Transaction dropped",
                preBookResponse.trainPreBookRequest.parentTripId.isNullOrEmpty().not()
            )
        }

        openTransactionHistory()
    }

    fun openTransactionHistory() {
        // Does nothing once the fragment is detached from its activity.
        val activity = activity ?: return

        // Open Transaction History Screen
        TaskStackBuilder.create(activity).run {
            val trainActivityIntent = Intent(activity, TrainActivity::class.java)
            trainActivityIntent.putExtra("KEY_SELECTED_TAB", 4)
            addNextIntent(trainActivityIntent)
            val trainTransactionActivityIntent =
                Intent(
                    activity,
                    TransactionActivity::class.java
                )
            trainTransactionActivityIntent.putExtra("KEY_CURRENT_TAB", "ALL")
            addNextIntent(trainTransactionActivityIntent)
            val transactionDetailIntent =
                Intent(context, TransactionDetailActivityOld::class.java)
            transactionDetailIntent.putExtra("KEY_TRIP_ID", tripId)
            // Hands the whole post-booking response to the detail screen along with the trip ID.
            transactionDetailIntent.putExtra("KEY_POST_BOOK_RESPONSE", postBookingData)
            addNextIntent(transactionDetailIntent)
            startActivities()
            // Finishing the host activity removes this refund screen so that back cannot return to
            // it.
            activity.finish()
        }
    }

    /**
     * Reads the lateinit mode, which throws if it is called before onViewCreated assigns it.
     */
    fun isBookingFailureMode(): Boolean =
        mode == MODE.MODE_BOOKING_FAILURE


    fun isBookingPendingMode(): Boolean =
        mode == MODE.MODE_BOOKING_PENDING


    /**
     * These are the only two modes, so handleBackPress and help taps log an event in every case.
     */
    enum class MODE {
        MODE_BOOKING_PENDING,
        MODE_BOOKING_FAILURE
    }
}
