/*
 * Shows an Aadhaar linking card as a bottom sheet in one of three modes and reports button taps to
 * a caller-supplied Callback. Factory.newInstance packs the mode, source, optional message and
 * launch page into the arguments. onViewCreated reads them back, fills the views through
 * updateContent, logs a display event and wires the buttons. onActivityResult can later switch the
 * card to the success or failure layout. The shared AadhaarRetryState.pendingSource can replace
 * the tracked source, and the tracking helpers clear it in the failure and success modes.
 */
package com.jalrono.train.ixitrain.aadhar

import aadhaar.AadhaarRetryState
import com.jalrono.analytics.module.CleverTapModule as CleverTapModuleImpl
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrono.analytics.JalronoTracker
import com.jalrono.mypnrlib.R
import databinding.AadharLinkingBinding
import views.ViewUtils
import com.jalrono.lib.utils.StringUtils

/**
 * The sheet cannot be cancelled by the user, so it closes only when the host reacts to a Callback
 * method, for example onClose or onCancel.
 */
class AadharLinkingBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView. updateContent, including the call from onActivityResult, needs the view
     * to exist first or the lateinit access throws.
     */
    private lateinit var binding: AadharLinkingBinding
    /**
     * Must be set by the host before the user taps. While it is null, every button tap is ignored.
     */
    var listener: Callback? = null
    /**
     * Overwritten in onViewCreated by the argument. A missing or mistyped value leaves it null,
     * which matches neither the POST_BOOK nor the BOOKING_PAGE checks.
     */
    private var sourcePage: LaunchPage? = LaunchPage.DEFAULT
    /**
     * Holds the source actually tracked. It is either the argument or the pending retry source
     * chosen in onViewCreated.
     */
    private var source : String = ""

    object Factory {
        /**
         * A null mode is stored as is. onViewCreated then falls back to LINK, and onDismiss logs
         * nothing. The message key is written only when a message is given, so a null message
         * leaves the default description.
         */
        fun newInstance(mode: Mode?, source: String, message: String?, launchPage: LaunchPage): AadharLinkingBottomSheetFragment {
            val fragment = AadharLinkingBottomSheetFragment()
            val args = Bundle()
            args.putSerializable(KEY_MODE, mode)
            args.putSerializable(KEY_SOURCE, source)
            args.putSerializable(KEY_SOURCE_PAGE, launchPage)
            message?.let{
                args.putSerializable(KEY_MESSAGE, message)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
        // Blocks dismissal by the back press and by a tap outside the sheet.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AadharLinkingBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Logs the dismiss event for the mode passed in the arguments. If onActivityResult has since
     * switched the card, the dismiss is still logged for the original mode.
     */
    override fun onDismiss(dialog: DialogInterface) {
        when (arguments?.getSerializable(KEY_MODE) as? Mode) {
            Mode.LINK -> {
                JalronoTracker.getInstance().googleAnalyticsModule.trackEvent(null, "Aadhar Link", "Link Card", "Dismiss")
            }
            Mode.LINKING_FAILED -> {
                JalronoTracker.getInstance().googleAnalyticsModule.trackEvent(null, "Aadhar Link", "Failure Card", "Dismiss")
            }
            Mode.LINK_REQUESTED_SUCCESSFULLY -> {
                JalronoTracker.getInstance().googleAnalyticsModule.trackEvent(null, "Aadhar Link", "Success Card", "Dismiss")
            }
            null -> {}
        }

        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before updateContent because its POST_BOOK and BOOKING_PAGE branches depend on
        // sourcePage.
        sourcePage = arguments?.getSerializable(KEY_SOURCE_PAGE) as? LaunchPage
        val mode = arguments?.getSerializable(KEY_MODE) as? Mode ?: Mode.LINK
        val message = arguments?.getSerializable(KEY_MESSAGE)
        updateContent(mode = mode, message = message as? String)

        // requireArguments throws if the fragment was built without arguments, and the cast throws
        // if no source was stored.
        source = requireArguments().getSerializable(KEY_SOURCE) as String
        // A pending retry pop-up source takes over the source passed in the arguments
        if (AadhaarRetryState.pendingSource == "Aadhaar retry pop up") {
            // The failure and success branches of trackEvent clear pendingSource right away, so
            // the override applies to one showing only. In LINK mode the pending value is kept.
            source = AadhaarRetryState.pendingSource
            trackEvent(arguments?.getSerializable(KEY_MODE) as? Mode ?: Mode.LINK, source)
        } else {
            trackEvent(arguments?.getSerializable(KEY_MODE) as? Mode ?: Mode.LINK,
                requireArguments().getSerializable(KEY_SOURCE) as String)
        }

        // The failure card makes the later or change-ID button the filled one and turns retry into
        // a plain text button. This runs after updateContent, so it also applies when the launch
        // page is not POST_BOOK.
        if (arguments?.getSerializable(KEY_MODE) as? Mode == Mode.LINKING_FAILED) {
            binding.laterOrChangeIrctcId.background = ContextCompat.getDrawable(requireContext(),
                R.drawable.bg_rounded_rect_rad_8_accent_light)
            binding.laterOrChangeIrctcId.setTextColor(ContextCompat.getColor(requireContext(),
                R.color.white))
            binding.retry.setBackgroundResource(0)
            binding.retry.setTextColor(ContextCompat.getColor(requireContext(),
                R.color.colorSecondaryText))
        }

        binding.closeButton.setOnClickListener {
            listener?.onClose()
        }

        binding.linkNow.setOnClickListener {
            listener?.onLinkNow()
        }
        // On BOOKING_PAGE this always cancels, matching its Close label. Elsewhere LINK mode
        // cancels, while failure and success modes ask for a change of ID. The mode comes from the
        // arguments, not from a switch made by onActivityResult.
        binding.laterOrChangeIrctcId.setOnClickListener {
            listener?.run {
                if (arguments?.getSerializable(KEY_SOURCE_PAGE) == LaunchPage.BOOKING_PAGE) {
                    listener?.onCancel()
                } else {
                    val mode = arguments?.getSerializable(KEY_MODE) as? Mode ?: Mode.LINK
                    if (mode == Mode.LINK) {
                        onCancel()
                    } else {
                        onChangeId()
                    }
                }
            }

        }
        binding.notifyMeOrGotIt.setOnClickListener {
            listener?.onNotifyMe()
        }
        binding.retry.setOnClickListener {
            listener?.onRetry()
        }
    }

    /**
     * A result of 2002 for request 1001 shows the success layout, and 2003 shows the failure
     * layout. Any other code leaves the card unchanged. No display event is tracked for the new
     * mode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the Aadhaar linking request
        if (requestCode == 1001) {
            if (resultCode == 2002) {
                updateContent(Mode.LINK_REQUESTED_SUCCESSFULLY)
            } else if (resultCode == 2003) {
                updateContent(Mode.LINKING_FAILED)
            }
        }
    }

    /**
     * Each mode sets the image, title and default description. A non-empty message then replaces
     * the description. Two buttons are made visible and the other two are passed to
     * ViewUtils.toggleViews. Launch-page tweaks are applied last.
     */
    private fun updateContent(mode: Mode, message: String? = null) {
        binding.run {
            when (mode) {
                Mode.LINK -> {
                    imageStatus.setImageResource(R.drawable.ic_image_ixi_aadhar_link)
                    title.text = getString(R.string.aadhar_link_mode_title)
                    desc.text = getString(R.string.aadhar_link_mode_desc)
                    // StringUtils.isNotEmpty decides the override, so a null or empty message
                    // keeps the string resource.
                    if (StringUtils.isNotEmpty(message)) {
                        desc.text = message
                    }
                    ViewUtils.setVisibility(View.VISIBLE, linkNow, laterOrChangeIrctcId)
                    ViewUtils.toggleViews(notifyMeOrGotIt, retry)
                    // After booking, the later button becomes the filled primary action and Link
                    // Now becomes a text-only button.
                    if (sourcePage == LaunchPage.POST_BOOK) {
                        laterOrChangeIrctcId.setTextColor(ResourcesCompat.getColor(laterOrChangeIrctcId.resources,
                            R.color.white,
                            null))
                        laterOrChangeIrctcId.background = ResourcesCompat.getDrawable(
                            laterOrChangeIrctcId.resources, R.drawable.bg_rounded_rect_rad_8, null)
                        linkNow.setTextColor(ResourcesCompat.getColor(linkNow.resources,
                            R.color.colorAccentLight,
                            null))
                        linkNow.background = null
                    }
                }
                Mode.LINKING_FAILED -> {
                    imageStatus.setImageResource(R.drawable.ic_image_ixi_aadhar_link_failed)
                    title.text = getString(R.string.aadhar_link_error_mode_title)
                    desc.text = getString(R.string.aadhar_link_error_mode_desc)
                    if (StringUtils.isNotEmpty(message)) {
                        desc.text = message
                    }
                    ViewUtils.setVisibility(View.VISIBLE, retry, laterOrChangeIrctcId)
                    ViewUtils.toggleViews(linkNow, notifyMeOrGotIt)
                    // Restyles retry as text only and gives the later button the light accent
                    // background.
                    if (sourcePage == LaunchPage.POST_BOOK) {
                        laterOrChangeIrctcId.setTextColor(ResourcesCompat.getColor(laterOrChangeIrctcId.resources,
                            R.color.white,
                            null))
                        laterOrChangeIrctcId.background = ResourcesCompat.getDrawable(
                            laterOrChangeIrctcId.resources,
                            R.drawable.bg_rounded_rect_rad_8_accent_light,
                            null)
                        retry.setTextColor(ResourcesCompat.getColor(retry.resources,
                            R.color.colorAccentLight,
                            null))
                        retry.background = null
                        // Replaces any custom message. For example, a failure card with message
                        // "Try again" launched from POST_BOOK shows the post-book string instead.
                        desc.text = getString(R.string.aadhar_link_error_mode_desc_post_book)
                    }
                }
                Mode.LINK_REQUESTED_SUCCESSFULLY -> {
                    imageStatus.setImageResource(R.drawable.ic_image_ixi_aadhar_link_success)
                    title.text = getString(R.string.aadhar_link_success_mode_title)
                    desc.text = getString(R.string.aadhar_link_success_mode_desc)
                    if (StringUtils.isNotEmpty(message)) {
                        desc.text = message
                    }
                    ViewUtils.setVisibility(View.VISIBLE, notifyMeOrGotIt, laterOrChangeIrctcId)
                    ViewUtils.toggleViews(linkNow, retry)
                    // The label is set only in this mode. The other modes do not touch this
                    // button's text.
                    notifyMeOrGotIt.text = getString(R.string.notify_me)
                    if (sourcePage == LaunchPage.POST_BOOK) {
                        // As in the failure branch, this overrides any message passed in.
                        desc.text = getString(R.string.aadhar_link_success_mode_desc_post_book)
                    }
                }
            }
            // Runs after every mode, so on the booking page the later button always reads Close.
            if (sourcePage == LaunchPage.BOOKING_PAGE) {
                laterOrChangeIrctcId.text = getString(R.string.close)
            }
        }
    }

    /**
     * Each method maps to one button. onCancel and onChangeId share the later or change-ID button,
     * chosen by launch page and mode.
     */
    interface Callback {
        fun onLinkNow()

        fun onNotifyMe()

        fun onChangeId()

        fun onRetry()

        fun onCancel()

        fun onClose()
    }

    /**
     * Selects the layout, the button set and the analytics event names.
     */
    enum class Mode {
        LINK,
        LINKING_FAILED,
        LINK_REQUESTED_SUCCESSFULLY
    }

    /**
     * Only BOOKING_PAGE and POST_BOOK change behaviour here. The other values are simply carried
     * in the arguments.
     */
    enum class LaunchPage {
        PREBOOK_PAGE,
        BOOKING_PAGE,
        DEFAULT,
        PAYMENT_PAGE,
        AADHAAR_PAGE,
        POST_BOOK
    }

    companion object {
        val TAG = AadharLinkingBottomSheetFragment::class.java.canonicalName

        /**
         * Sends a Google Analytics display event and a CleverTap event tagged with the source. The
         * cleverTapModule cast throws if the module is a different implementation.
         */
        fun trackEvent (mode: Mode, source: String) {
            when (mode) {
                Mode.LINK -> {
                    JalronoTracker.getInstance().googleAnalyticsModule.trackEvent(
                        null,
                        "Aadhar Link",
                        "Link Card",
                        "Display",
                    )
                    (JalronoTracker.getInstance().cleverTapModule as CleverTapModuleImpl)
                        .trackEvent("Aadhaar Link Request", mapOf("source" to source))
                }

                Mode.LINKING_FAILED -> {
                    JalronoTracker.getInstance().googleAnalyticsModule.trackEvent(
                        null,
                        "Aadhar Link",
                        "Failure Card",
                        "Display",
                    )
                    (JalronoTracker.getInstance().cleverTapModule as CleverTapModuleImpl)
                        .trackEvent("Aadhaar Link Failure", mapOf("source" to source))

                    // Clears the pending retry source once a failure card has been reported.
                    AadhaarRetryState.pendingSource = ""
                }

                Mode.LINK_REQUESTED_SUCCESSFULLY -> {
                    JalronoTracker.getInstance().googleAnalyticsModule.trackEvent(
                        null,
                        "Aadhar Link",
                        "Success Card",
                        "Display",
                    )
                    (JalronoTracker.getInstance().cleverTapModule as CleverTapModuleImpl)
                        .trackEvent("Aadhaar Link Success", mapOf("source" to source))

                    AadhaarRetryState.pendingSource = ""
                }
            }
        }

        /**
         * Sends the same Google Analytics display event as trackEvent, but the CleverTap event
         * also carries the action. For a Change ID action it records which retry path follows in
         * AadhaarRetryState.retryAction.
         */
        fun trackActionEvent(mode: Mode, source: String, action: String) {
            when (mode) {
                Mode.LINK -> {
                    JalronoTracker.getInstance().googleAnalyticsModule.trackEvent(
                        null,
                        "Aadhar Link",
                        "Link Card",
                        "Display",
                    )
                    (JalronoTracker.getInstance().cleverTapModule as CleverTapModuleImpl)
                        .trackEvent("Aadhaar Link Request", mapOf("source" to source, "Action" to action))
                }

                Mode.LINKING_FAILED -> {
                    JalronoTracker.getInstance().googleAnalyticsModule.trackEvent(
                        null,
                        "Aadhar Link",
                        "Failure Card",
                        "Display",
                    )
                    (JalronoTracker.getInstance().cleverTapModule as CleverTapModuleImpl)
                        .trackEvent("Aadhaar Link Failure Action", mapOf("source" to source, "Action" to action))

                    // Example: action "Change ID" with source "Prebook Page" stores the prebook
                    // retry action. Any other source leaves retryAction as it was.
                    if (action == "Change ID") {
                        if (source == "Booking limit reached pop up") {
                            AadhaarRetryState.retryAction = "retry_with_alternate_ID_from_aadhaar_failed_pop_up"
                        } else if (source == "Prebook Page") {
                            AadhaarRetryState.retryAction = "retry_with_alternate_ID_from_prebook_error"
                        }
                    }

                    AadhaarRetryState.pendingSource = ""
                }

                Mode.LINK_REQUESTED_SUCCESSFULLY -> {
                    JalronoTracker.getInstance().googleAnalyticsModule.trackEvent(
                        null,
                        "Aadhar Link",
                        "Success Card",
                        "Display",
                    )
                    (JalronoTracker.getInstance().cleverTapModule as CleverTapModuleImpl)
                        .trackEvent("Aadhaar Link Success Action", mapOf("source" to source, "Action" to action))

                    if (action == "Change ID") {
                        // A Change ID after success is recorded for any source.
                        AadhaarRetryState.retryAction = "retry_after_aadhaar_success_IRCTC_page"
                    }

                    AadhaarRetryState.pendingSource = ""
                }
            }
        }

        /**
         * Argument keys shared by newInstance, onViewCreated, onDismiss and the click handlers.
         */
        private const val KEY_MODE = "KEY_MODE"
        private const val KEY_SOURCE = "KEY_SOURCE"
        private const val KEY_MESSAGE = "KEY_MESSAGE"
        private const val KEY_SOURCE_PAGE = "KEY_SOURCE_PAGE"
    }
}
