/*
 * Hosts the IRCTC booking page inside a single container. onCreate reads the pre-booking response
 * and amounts from the launching intent, connects each post-book view model live data stream to an
 * observer, then calls openIrctcPage, which uses remote config to choose a native or web booking
 * fragment. The booking fragment gets an IrctcBookingFragmentCallback built around this activity,
 * and completed bookings come back through handleBookingResult and finishWithStatus, which return
 * a status-specific result code and extras to the caller. Back presses go first to any loading
 * fragment, then to the booking fragment, and only then trigger a post-book call.
 * IrctcErrorDialogs shows bottom sheets whose buttons either retry postBook or close the activity.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.ui

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders

import com.jalrono.lib.ads.pubsub.nativebanner.ui.LoadingObserver
import com.jalrono.lib.common.login.ui.ToastObserver
import com.jalrono.lib.components.activity.BaseAppCompatActivity
import com.jalrono.train.ixitrain.BookingStatusObserver
import com.jalrono.train.ixitrain.DialogObserver
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.jsinjection.IrctcBookingPageRemoteConfig
import com.jalrono.train.ixitrain.jsinjection.JsInjectionRemoteConfig
import com.jalrono.train.ixitrain.jsinjection.JsInjectionViewModel
import com.jalrono.train.ixitrain.trainbooking.booking.model.BookingMetaParams
import com.jalrono.train.ixitrain.trainbooking.booking.model.BookingRetryMessages
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingStatus
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingStatusActivityParams
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse
import com.jalrono.train.ixitrain.trainbooking.irctcverification.IRCTCBookingBaseFragment
import com.jalrono.train.ixitrain.trainbooking.irctcverification.IRCTCBookingLoadingFragment
import com.jalrono.train.ixitrain.trainbooking.irctcverification.IRCTCBookingNativeFragment
import com.jalrono.train.ixitrain.trainbooking.irctcverification.IRCTCBookingWebFragment
import com.jalrono.train.ixitrain.trainbooking.payment.viewmodel.PostBookViewModel
import com.jalrono.train.ixitrain.trainbooking.postbook.PostBookResponse
import com.jalrono.train.ixitrain.ui.widget.GenericTrainBottomSheetDialogFragment

import callbacks.IrctcBookingFragmentCallback

import analytics.PostBookingAnalytics

import factory.PostBookViewModelFactory

import finishing.FinishObserver

import javax.inject.Inject

import common.LanguageManager

import messages.ErrorMessageObserver

import navigation.NavigationObserver

import com.jalrono.lib.components.helper.ProgressDialogHelper

import retries.RetryObserver

import com.jalrono.lib.utils.StringUtils

class TrainIRCTCActivity : BaseAppCompatActivity() {

    enum class PageState(val value: String) {
        FOREGROUND("FOREGROUND"),
        BACKGROUND("BACKGROUND")
    }

    /**
     * Required intent extra, set in onCreate, then passed to both booking fragments and to failure
     * analytics; handleBookingResult dereferences it with !!.
     */
    private var preBookResponse: TrainPreBookResponse? = null

    private lateinit var jsInjectionViewModel: JsInjectionViewModel

    @Inject
    @JvmField
    var viewModelFactory: PostBookViewModelFactory? = null

    /**
     * Taken from the intent and forwarded unchanged as KEY_ERROR_CODE to whichever booking
     * fragment is opened.
     */
    private var postBookErrorCode: String? = null

    private var postBookViewModel: PostBookViewModel? = null

    /**
     * imAmount, immAmount and timeLeft default to 0 when the extra is absent, and are read only
     * when building BookingMetaParams for failure analytics.
     */
    private var imAmount: Long = 0

    private var immAmount: Long = 0

    private var timeLeft: Long = 0

    /**
     * A property initializer, so the config is read once when the activity object is constructed,
     * and later config changes do not affect this instance; openIrctcPage requires it to be
     * non-null.
     */
    private val bookingPageConfig: IrctcBookingPageRemoteConfig? =
        JsInjectionRemoteConfig.getIRCTCBookingPageConfig()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the field is already set when the view model is
        // looked up with it below.
        viewModelFactory = PostBookViewModelFactory()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_irctc)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The non-null cast means a launch without this extra throws here, before any view model
        // is created.
        preBookResponse = intent.getSerializableExtra("KEY_TRAIN_PRE_BOOK_RESPONSE") as TrainPreBookResponse
        immAmount = intent.getLongExtra("KEY_IMM_AMOUNT", 0)
        imAmount = intent.getLongExtra("KEY_IM_AMOUNT", 0)
        timeLeft = intent.getLongExtra("KEY_TIME_LEFT", 0)

        val actionUrl = intent.getStringExtra("KEY_ACTION_URL")
        val userRetried = intent.getBooleanExtra("KEY_USER_RETRIED", false)
        postBookErrorCode = intent.getStringExtra("KEY_POST_BOOK_ERROR_CODE")

        toolbar.title =  "IRCTC page"

        // Both view models are scoped to this activity, so they survive configuration changes and
        // their live data is re-observed on each onCreate.
        jsInjectionViewModel = ViewModelProviders.of(this).get(JsInjectionViewModel::class.java)

        postBookViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(PostBookViewModel::class.java)
        postBookViewModel!!.loadingLiveData.observe(this, loadingObserver)
        postBookViewModel!!.retryLiveData.observe(this, retryObserver)
        postBookViewModel!!.errorMessageLiveData.observe(this, errorMessageObserver)
        postBookViewModel!!.navigationLiveData.observe(this, navigationObserver)
        postBookViewModel!!.toastLiveData.observe(this, toastObserver)
        postBookViewModel!!.dialogLiveData.observe(this, dialogObserver)
        postBookViewModel!!.bookingStatusLiveData.observe(this, bookingStatusObserver)
        postBookViewModel!!.finishLiveData.observe(this, finishObserver)
        // Uses a lambda instead of a dedicated observer: true shows the shared progress dialog and
        // false hides it.
        postBookViewModel!!.progressLiveData.observe(this) { loading: Boolean ->
            if (loading) ProgressDialogHelper.show(this) else ProgressDialogHelper.hide(this)
        }

        // Opens the page with default arguments (no previous password, no auto-submit), so a
        // recreated activity builds a fresh booking fragment.
        openIrctcPage(actionUrl, userRetried)

    }


    /**
     * Handles back in a fixed order: an activity-level loading fragment takes it, a booking
     * fragment with a loading child swallows it, otherwise the booking fragment handles it, and
     * with no fragment a post-book call is made. super.onBackPressed is never called, so this
     * method never closes the activity directly.
     */
    override fun onBackPressed() {
        val loadingFragment = supportFragmentManager.findFragmentByTag(IRCTCBookingLoadingFragment.TAG) as? IRCTCBookingLoadingFragment
        if (loadingFragment != null) {
            loadingFragment.onBackPressed()
            return
        }

        val bookPageFragment = supportFragmentManager.findFragmentByTag(IRCTCBookingBaseFragment.TAG) as IRCTCBookingBaseFragment?
        if (bookPageFragment != null &&
            bookPageFragment.childFragmentManager.findFragmentByTag(IRCTCBookingLoadingFragment.TAG) != null
        ) {
            // While the booking page shows its own loading child, back is ignored so the
            // in-progress step is not interrupted.
            return
        } else if (bookPageFragment != null) {
            bookPageFragment.handleBackPress()
            return
        }

        // With no booking fragment, postBook runs only when a trip id exists; the id is copied to
        // the view model first so the call applies to this trip.
        val tripId = preBookResponse?.tripId
        if (tripId != null && postBookViewModel != null) {
            postBookViewModel!!.tripId = tripId
            postBookViewModel!!.postBook(null, null)
        }
    }

    /**
     * transactionId is saved and restored under the same "transactionId" key, so it outlives
     * process death along with the saved state.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        transactionId = savedInstanceState.getString("transactionId")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("transactionId", transactionId)
    }

    private var transactionId: String? = null

    /**
     * Creates a new bottom sheet on each call and attaches the callback directly to the fragment
     * instance before showing it; the IrctcErrorDialogs methods all show their sheets through this
     * method.
     */
    fun showBottomSheet(
        message: String,
        callback: GenericTrainBottomSheetDialogFragment.Callback,
        ctaText: String
    ) {
        val fragment = GenericTrainBottomSheetDialogFragment.newInstance(
            GenericTrainBottomSheetDialogFragment.BottomSheetArgument(false, "", message, ctaText)
        )
        fragment.callback = callback
        fragment.show(supportFragmentManager, GenericTrainBottomSheetDialogFragment.TAG)
    }

    /**
     * Replaces whatever is in the booking container with a new fragment tagged
     * IRCTCBookingBaseFragment.TAG, so onBackPressed and getElapsedSeconds always find the current
     * page. The native branch always sends an empty cancellation message; only the web branch
     * reads the localized message and the password and auto-submit arguments.
     */
    fun openIrctcPage(
        url: String?,
        userRetried: Boolean = false,
        previousPassword: String? = null,
        autoSubmit: Boolean = false
    ) {
        var cancellationMessage: String? = ""
        val fragment: IRCTCBookingBaseFragment
        // Throws if the remote config returned null, because of the !!.
        if (bookingPageConfig!!.nativeFlowForOptions) {
            val bundle = Bundle()
            bundle.putString("KEY_URL", url)
            bundle.putString("KEY_TITLE", getString(R.string.train_irctc_booking_page_title))
            bundle.putSerializable("KEY_TRAIN_PRE_BOOK_RESPONSE", preBookResponse)
            bundle.putString("KEY_CANCELLATION_MESSAGE", cancellationMessage)
            bundle.putString("KEY_ERROR_CODE", postBookErrorCode)
            fragment = IRCTCBookingNativeFragment()
            fragment.arguments = bundle
        } else {
            val bundle = Bundle()
            bundle.putString("KEY_URL", url)
            bundle.putString("KEY_TITLE", getString(R.string.train_irctc_booking_page_title))
            bundle.putSerializable("KEY_TRAIN_PRE_BOOK_RESPONSE", preBookResponse)
            val jsInjectionConfig = JsInjectionRemoteConfig.getJSInjectionConfig()
            // Uses the first entry whose langId matches the current language code ignoring case
            // and whose text is non-empty. For example, code "en" matches langId "EN". With no
            // match, or with the feature disabled, the empty string passes through.
            if (jsInjectionConfig.cancellationMessage.enabled) {
                // Use the cancellation message in the user's language, if one is set
                val languageId = LanguageManager.getInstance().getLanguage(this).code
                for (message in jsInjectionConfig.cancellationMessage.messageList) {
                    if (message.langId.equals(languageId, ignoreCase = true) && StringUtils.isNotEmpty(message.message)) {
                        cancellationMessage = message.message
                        break
                    }
                }
            }
            bundle.putString("KEY_CANCELLATION_MESSAGE", cancellationMessage)
            bundle.putString("KEY_ERROR_CODE", postBookErrorCode)
            bundle.putBoolean("    static final String KEY_FORCE_AUTO_CAPTCHA = \"PASSWORD_DATA\";\n", false)
            bundle.putString("KEY_PREVIOUS_PASSWORD", previousPassword)
            bundle.putBoolean("KEY_AUTO_SUBMIT_FORM", autoSubmit)
            fragment = IRCTCBookingWebFragment()
            fragment.arguments = bundle
        }
        // The callback receives userRetried and autoSubmit, so each reopen can pass new flags to
        // the same activity.
        fragment.bookingCallback = IrctcBookingFragmentCallback(this, userRetried, autoSubmit)
        // commitAllowingStateLoss lets this run after onSaveInstanceState, for example from an
        // async callback, without throwing; the replacement is then not recorded in saved state.
        supportFragmentManager.beginTransaction()
            .replace(R.id.irctc_booking_page_container, fragment, IRCTCBookingBaseFragment.TAG)
            .commitAllowingStateLoss()
    }

    fun finishWithResult(resultCode: Int, data: Intent?) {
        setResult(resultCode, data)
        finish()
    }

    /**
     * Truncates by integer division: a page load that started 2,500 ms ago gives 2. Returns null
     * when there is no booking fragment or it reports no start time.
     */
    fun getElapsedSeconds(): Long? {
        val bookPageFragment =
            supportFragmentManager.findFragmentByTag(IRCTCBookingBaseFragment.TAG) as IRCTCBookingBaseFragment?
        bookPageFragment?.getPageLoadStartTime()?.let {
            return (System.currentTimeMillis() - it) / 1000
        }
        return null
    }

    fun popLoadingFragment() {
        // Pops only when a loading fragment exists. popBackStackImmediate throws
        // IllegalStateException once state is saved, and then the fragment is removed directly.
        val loadingFragment = supportFragmentManager.findFragmentByTag(IRCTCBookingLoadingFragment.TAG) as IRCTCBookingLoadingFragment?
        if (loadingFragment == null) return
        // Pops the top back stack entry rather than naming the loading fragment.
        try {
            supportFragmentManager.popBackStackImmediate()
        } catch (e: IllegalStateException) {
            supportFragmentManager.beginTransaction()
                .remove(loadingFragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * A null status throws IllegalArgumentException. NO_RESPONSE and RETRY_TIMEOUT share result
     * code 204, and MANUAL_BOOKING_FAILED uses 205; these failures put the params under
     * KEY_TRAIN_BOOKING_ERROR_PARAMS. BOOKING_SUCCESS uses 201 under
     * KEY_TRAIN_BOOKING_STATUS_PARAMS. For any other status nothing happens, and the activity
     * stays open.
     */
    fun finishWithStatus(params: TrainBookingStatusActivityParams) {
        when (params.status ?: throw IllegalArgumentException("TrainBookingStatusActivityParams is null")) {
            TrainBookingStatus.NO_RESPONSE,
            TrainBookingStatus.RETRY_TIMEOUT -> {
                val intent = Intent()
                intent.putExtra("KEY_TRAIN_BOOKING_ERROR_PARAMS", params)
                finishWithResult(204, intent)
            }

            TrainBookingStatus.MANUAL_BOOKING_FAILED -> {
                val intent = Intent()
                intent.putExtra("KEY_TRAIN_BOOKING_ERROR_PARAMS", params)
                finishWithResult(205, intent)
            }

            TrainBookingStatus.BOOKING_SUCCESS -> {
                val intent = Intent()
                intent.putExtra("KEY_TRAIN_BOOKING_STATUS_PARAMS", params)
                finishWithResult(201, intent)
            }

            else -> {}
        }
    }

    /**
     * Wraps the outcome as BOOKING-type status params, records analytics for any non-success
     * status, attaches the original pre-book request, then hands the params to finishWithStatus.
     * Statuses that finishWithStatus does not handle are still tracked as failures here but leave
     * the activity open.
     */
    fun handleBookingResult(
        actionUrl: String,
        response: PostBookResponse,
        bookingStatus: TrainBookingStatus,
        retryMessages: BookingRetryMessages,
        canUserRetry: Boolean
    ) {
        val bookingStatusParams = TrainBookingStatusActivityParams(
            actionUrl, retryMessages, bookingStatus,
            TrainBookingStatusActivityParams.Type.BOOKING, null, canUserRetry, response
        )

        if (bookingStatusParams.status != TrainBookingStatus.BOOKING_SUCCESS) {
            // The error text comes from the view model's stored postBookResponse, not from the
            // response argument, so the two must refer to the same booking.
            val error = postBookViewModel!!.postBookResponse.irctcErrorMessage
            val parentTripId = preBookResponse?.trainPreBookRequest?.parentTripId

            // The fourth argument is true only when parentTripId is non-null and non-empty.
            PostBookingAnalytics.trackBookingFailure(
                this, preBookResponse, error,
                !parentTripId.isNullOrEmpty(), BookingMetaParams(timeLeft, imAmount, immAmount)
            )
        }

        // Throws if preBookResponse is null; it must be set before any booking result arrives.
        bookingStatusParams.trainPreBookRequest = preBookResponse!!.trainPreBookRequest
        finishWithStatus(bookingStatusParams)
    }

    /**
     * Observers are built during construction holding this activity, and each is attached to
     * exactly one view model stream in onCreate.
     */
    private val errorMessageObserver =
        ErrorMessageObserver(
            this, 6
        )

    private val loadingObserver =
        LoadingObserver(
            this, 11
        )

    private val retryObserver =
        RetryObserver(
            this, 11
        )

    private val navigationObserver =
        NavigationObserver(
            this, 9
        )

    private val bookingStatusObserver =
        BookingStatusObserver(
            this, 11
        )

    private val toastObserver =
        ToastObserver(
            this, 16
        )

    private val dialogObserver =
        DialogObserver(
            this, 9
        )

    private val finishObserver = FinishObserver(
        this,
        10
    )

    /**
     * Thin helper around showBottomSheet: showMessageWithRetry shows the given message and
     * showRetryDialog shows an empty one, while the error, no-internet and generic dialogs show
     * fixed string resources. The generic dialog offers a go-back button that finishes the
     * activity; every other dialog offers retry.
     */
    class IrctcErrorDialogs(private val activity: TrainIRCTCActivity) {
        fun showMessageWithRetry(message: String) {
            activity.showBottomSheet(
                message,
                TrainIRCTCActivity.IrctcErrorDialogs.MessageRetryCallback(
                    activity
                ),
                activity.getString(R.string.retry)
            )
        }

        fun showRetryDialog() {
            activity.showBottomSheet(
                "",
                RetryBottomSheetCallback(activity),
                activity.getString(R.string.retry)
            )
        }

        fun showErrorWithRetry(message: String?) {
            activity.showBottomSheet(
                activity.getString(R.string.something_went_wrong),
                TrainIRCTCActivity.IrctcErrorDialogs.ErrorRetryCallback(activity),
                activity.getString(R.string.retry)
            )
        }

        fun showNoInternetWithRetry(message: String?) {
            activity.showBottomSheet(
                activity.getString(R.string.no_internet_connectivity),
                TrainIRCTCActivity.IrctcErrorDialogs.NoInternetRetryCallback(
                    activity
                ),
                activity.getString(R.string.retry)
            )
        }

        fun showGenericErrorDialog() {
            activity.showBottomSheet(
                activity.getString(R.string.something_went_wrong_generic),
                TrainIRCTCActivity.IrctcErrorDialogs.FinishActivityCallback(activity),
                activity.getString(R.string.train_irctc_go_back)
            )
        }

        // The four retry callbacks behave the same way, calling postBook(null, null) on the
        // activity's view model; as nested classes they can read its private field, and they throw
        // if it is still null.
        private class MessageRetryCallback(private val activity: TrainIRCTCActivity) :
            GenericTrainBottomSheetDialogFragment.Callback {
            override fun onButtonClick() {
                activity.postBookViewModel!!.postBook(null, null)
            }
        }

        private class ErrorRetryCallback(private val activity: TrainIRCTCActivity) : GenericTrainBottomSheetDialogFragment.Callback {
            override fun onButtonClick() {
                activity.postBookViewModel!!.postBook(null, null)
            }
        }

        private class NoInternetRetryCallback(private val activity: TrainIRCTCActivity) :
            GenericTrainBottomSheetDialogFragment.Callback {
            override fun onButtonClick() {
                activity.postBookViewModel!!.postBook(null, null)
            }
        }

        private class RetryBottomSheetCallback(private val activity: TrainIRCTCActivity) :
            GenericTrainBottomSheetDialogFragment.Callback {
            override fun onButtonClick() {
                activity.postBookViewModel!!.postBook(null, null)
            }
        }

        // Calls finish() directly without setResult, so the caller receives whatever result was
        // last set, by default cancelled.
        private class FinishActivityCallback(private val activity: TrainIRCTCActivity) :
            GenericTrainBottomSheetDialogFragment.Callback {
            override fun onButtonClick() {
                activity.finish()
            }
        }
    }

}
