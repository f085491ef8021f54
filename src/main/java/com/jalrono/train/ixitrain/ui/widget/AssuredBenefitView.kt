/*
 * A ConstraintLayout that inflates its own binding and reads XML attributes for text sizes,
 * visibility flags, button labels and a button layout type, then arranges one or two action
 * buttons to match that type. Callers fill the content through setData and switch between INIT and
 * ACCEPTED through updateStateVisibility. The stored state is read again by setData, so the
 * accepted container stays shown or hidden across later data updates. Button clicks are forwarded
 * to three optional listeners. The accepted-state action reports State.INIT but does not change
 * state itself, so the caller must call updateStateVisibility to apply it.
 */
package com.jalrono.train.ixitrain.ui.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat

import com.google.android.play.core.appupdate.t_2
import com.jalrono.train.ixitrain.R
import com.squareup.picasso.Picasso

import utils.dpToPixels

import strings.isNullOrEmpty

import databinding.AssuredBenefitViewBinding
import databinding.FeatureItemBinding

import formatting.formatText

class AssuredBenefitView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Starts as INIT and changes only in updateStateVisibility; setData reads it to decide whether
     * the accepted container is shown.
     */
    private var state: State = State.INIT
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Inflated without a parent on first access in init, then attached through addView below.
     */
    private val binding: AssuredBenefitViewBinding by lazy {
        AssuredBenefitViewBinding.inflate(
            inflater
        )
    }
    /**
     * These defaults are replaced in init by the attribute values. For flexNudgeVisible the
     * attribute fallback is false, so the true here does not survive init.
     */
    private var titleTextSize: Float = 16f
    private var subtextSize: Float = 12f
    private var flexNudgeVisible: Boolean = true
    private var subtextVisible: Boolean = true
    private var positiveActionText: String = ""
    private var negativeActionText: String = ""
    private var acceptedStateActionText: String = ""
    private var acceptedStateText: String = ""
    private var buttonType: ButtonType = ButtonType.CENTERED

    /**
     * Each listener is read when a click happens, so it can be assigned after construction; a
     * click while it is null does nothing.
     */
    var positiveActionListener: PositiveActionListener? = null
    var negativeActionListener: NegativeActionListener? = null
    var stateChangeListener: StateChangeListener? = null

    init {
        val attributes = context.theme
            .obtainStyledAttributes(attrs, R.styleable.AssuredBenefitView, 0, 0)
        attributes.apply {
            try {
                titleTextSize = getFloat(R.styleable.AssuredBenefitView_header_size, 16f)
                subtextSize = getFloat(R.styleable.AssuredBenefitView_subtext_size, 12f)
                subtextVisible =
                    getBoolean(R.styleable.AssuredBenefitView_subtext_visility, true)
                flexNudgeVisible =
                    getBoolean(R.styleable.AssuredBenefitView_flex_nudge_visility, false)
                positiveActionText =
                    getString(R.styleable.AssuredBenefitView_positive_action_text) ?: ""
                negativeActionText =
                    getString(R.styleable.AssuredBenefitView_negative_action_text) ?: ""
                acceptedStateActionText =
                    getString(R.styleable.AssuredBenefitView_accepted_state_action_text) ?: ""
                acceptedStateText =
                    getString(R.styleable.AssuredBenefitView_accepted_state_text) ?: ""
                // Maps the attribute integer to a ButtonType by value. A missing attribute falls
                // back to TWIN.value (2), giving TWIN, while an unmatched number such as 5 gives
                // CENTERED.
                buttonType = getInt(
                    R.styleable.AssuredBenefitView_button_type,
                    ButtonType.TWIN.value
                ).run {
                    val buttonType = ButtonType.values().firstOrNull {
                        it.value == this
                    }
                    buttonType ?: ButtonType.CENTERED
                }
            } finally {
                // Runs in finally, so the TypedArray is recycled even if one of the getters
                // throws.
                recycle()
            }
        }
        addView(binding.root)
        binding.apply {
            // Sizes are applied in sp, so the default 16f renders as 16sp.
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize)
            subtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextSize)
            t_2.u(flexNudge, flexNudgeVisible)
            t_2.u(subtext, subtextVisible)
            positiveAction.text = positiveActionText
            negativeAction.text = negativeActionText
            acceptedStateAction.text = acceptedStateActionText
            acceptedState.text = acceptedStateText
            positiveAction.setOnClickListener {
                positiveActionListener?.onPositiveAction()
            }
            negativeAction.setOnClickListener {
                negativeActionListener?.onNegativeAction()
            }
            acceptedStateAction.setOnClickListener {
                // Reports INIT to the listener but leaves the state field unchanged.
                stateChangeListener?.onStateChanged(state = State.INIT)
            }
        }
        binding.apply {
            when (buttonType) {
                // A zero width with weight 1 stretches the single positive button across the row,
                // using the large height and no padding.
                ButtonType.EXPANDED -> {
                    t_2.u(space, false)
                    t_2.u(negativeAction, false)
                    t_2.u(positiveAction, true)
                    val height = resources.getDimensionPixelOffset(R.dimen.cta_button_height_large)
                    val layoutParams =
                        LinearLayout.LayoutParams(0, height).apply {
                            weight = 1.0f
                        }
                    positiveAction.layoutParams = layoutParams
                    positiveAction.setPadding(0, 0, 0, 0)
                }
                // Wraps the button's width and centres it horizontally, with 48dp side padding
                // from dpToPixels and 10 raw pixels top and bottom.
                ButtonType.CENTERED -> {
                    t_2.u(space, false)
                    t_2.u(negativeAction, false)
                    t_2.u(positiveAction, true)
                    val height = resources.getDimensionPixelOffset(R.dimen.cta_button_height_large)
                    val layoutParams =
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height).apply {
                            gravity = Gravity.CENTER_HORIZONTAL
                        }
                    positiveAction.layoutParams = layoutParams
                    val horizontalPadding = 48f.dpToPixels(context)
                    positiveAction.setPadding(
                        horizontalPadding,
                        10,
                        horizontalPadding,
                        10
                    )
                }
                // Both buttons get zero width and weight 1, so they split the row equally, with
                // the space view shown between them and the small height applied.
                ButtonType.TWIN -> {
                    t_2.u(space, true)
                    t_2.u(negativeAction, true)
                    t_2.u(positiveAction, true)
                    val height = resources.getDimensionPixelOffset(R.dimen.cta_button_height_small)
                    val layoutParams =
                        LinearLayout.LayoutParams(0, height).apply {
                            weight = 1.0f
                        }
                    positiveAction.layoutParams = layoutParams
                    // Both views hold the same LayoutParams object, so mutating it for one also
                    // changes the other.
                    negativeAction.layoutParams = layoutParams
                    positiveAction.setPadding(0, 0, 0, 0)
                }
            }
        }
    }

    /**
     * INIT shows subtext, features and action and hides the accepted container; ACCEPTED does the
     * reverse. This overrides the subtext visibility that init set from the attribute.
     */
    fun updateStateVisibility(newState: State) {
        state = newState
        binding.apply {
            t_2.u(subtext, newState == State.INIT)
            t_2.u(features, newState == State.INIT)
            t_2.u(action, newState == State.INIT)
            // Searched within this view's hierarchy, which contains binding.root after init.
            val acceptedStateContainer =
                findViewById<LinearLayout>(R.id.accepted_state_container)
            t_2.u(acceptedStateContainer, newState != State.INIT)
        }
    }

    /**
     * Makes flexAnimation visible on every call before returning it.
     */
    fun getAnimationView(): View {
        binding.flexAnimation.visibility = VISIBLE
        return binding.flexAnimation
    }

    /**
     * Overwrites the texts, nudge content and feature rows with the given data. Fields that are
     * empty or null skip some updates, so earlier values can remain.
     */
    fun setData(data: AssuredBenefitData) {
        binding.apply {
            // An empty URL skips the load, leaving whatever image the icon already had.
            if (data.iconUrl.isNotEmpty()) {
                Picasso
                    .get()
                    .load(data.iconUrl)
                    .placeholder(R.drawable.ic_info)
                    .into(icon)
            }
            header.text = data.header.formatText()
            subtext.text = data.subHeader.formatText()

            //testimonial
            data.testimonialText?.let {
                testimonial.setText(
                    HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT),
                    TextView.BufferType.SPANNABLE
                )
            }
            // refund
            if (data.refundText.isEmpty()) {
                // Only the container's visibility depends on refundText; the text itself is set
                // further down in every case.
                refundContainer.visibility = View.GONE
            } else {
                refundContainer.visibility = View.VISIBLE
            }

            //flex nudge
            data.nudgeTitle?.let {
                // Title and subtitles go to both flexNudge and flexAnimation, so the animation
                // view returned by getAnimationView shows the same content.
                flexNudge.setTitle(it)
                flexAnimation.setTitle(it)
            }
            data.nudgeSubtitle?.let {
                flexNudge.setFcSubtitleList(it)
                flexAnimation.setFcSubtitleList(it)
            }

            //refund
            refundText.setText(
                HtmlCompat.fromHtml(data.refundText, HtmlCompat.FROM_HTML_MODE_COMPACT),
                TextView.BufferType.SPANNABLE
            )
            //tnc
            tnc.text = data.tncText.formatText()
            // The terms line is hidden when tncText is empty.
            t_2.u(tnc, data.tncText.isNotEmpty())
            // Replaces any button labels that init took from the attributes.
            positiveAction.text = data.positiveActionText.formatText()
            negativeAction.text = data.negativeActionText.formatText()

            //feature
            features.removeAllViews()
            // The container is cleared first, so repeated calls do not stack rows; a list of 3
            // features always yields exactly 3 rows.
            data.features.forEach {
                val featureBinding =
                    FeatureItemBinding.inflate(inflater, features, true)
                featureBinding.text.text = it.text.formatText()
                if (it.icon.isNotEmpty()) {
                    Picasso.get().load(it.icon)
                        .into(featureBinding.icon)
                }
            }

            //accepted state
            if (!data.acceptedStateText.isNullOrEmpty()) {
                // An empty value keeps the text from the attribute or from an earlier call.
                acceptedStateText = data.acceptedStateText
                acceptedState.text = acceptedStateText.formatText()
            }
            if (!data.acceptedStateActionText.isNullOrEmpty()) {
                acceptedStateActionText = data.acceptedStateActionText
                acceptedStateAction.text = acceptedStateActionText.formatText()
                // The underline flag is ORed in, so repeated calls keep the existing paint flags
                // and the underline.
                acceptedStateAction.paintFlags =
                    acceptedStateAction.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
            val acceptedStateContainer =
                findViewById<LinearLayout>(R.id.accepted_state_container)
            // Uses the stored state, so data set after updateStateVisibility(ACCEPTED) keeps the
            // accepted container visible.
            t_2.u(acceptedStateContainer, state != State.INIT)
        }
        // Requests a redraw after all the child updates.
        invalidate()
    }

    interface PositiveActionListener {
        fun onPositiveAction()
    }

    interface NegativeActionListener {
        fun onNegativeAction()
    }

    interface StateChangeListener {
        fun onStateChanged(state: State)
    }

    enum class State {
        INIT, ACCEPTED
    }

    data class FeatureDetail(val icon: String, val text: String)

    /**
     * Each value matches the integer read from the button_type attribute in init.
     */
    enum class ButtonType(val value: Int) {
        EXPANDED(0),
        CENTERED(1),
        TWIN(2),
    }

    /**
     * Null nudge fields and a null testimonial skip their updates in setData, while empty refund
     * and terms strings hide their views.
     */
    data class AssuredBenefitData(
        val iconUrl: String,
        val header: String,
        val subHeader: String,
        val refundText: String,
        val tncText: String,
        val features: List<FeatureDetail>,
        val testimonialText: String?,
        val acceptedStateText: String,
        val acceptedStateActionText: String,
        val positiveActionText: String,
        val negativeActionText: String,
        val nudgeTitle: String? = null,
        val nudgeSubtitle: List<String>? = null,
    )
}
