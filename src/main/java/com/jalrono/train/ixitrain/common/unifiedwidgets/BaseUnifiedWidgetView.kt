/*
 * Base class for a LinearLayout card that inflates a title, a checkbox, an icon and a subtitle
 * TextSwitcher, and reads its starting state from XML attributes. When the subtitle list holds
 * more than one entry, a java.util.Timer advances it every 3.5 seconds. Because the timer runs on
 * its own thread, it posts each text change back to the view. A lifecycle observer stops and
 * restarts that timer and any animated icon. Window attach and detach also start and stop it.
 * Subclasses supply the static content, view setup and listeners.
 */
package com.jalrono.train.ixitrain.common.unifiedwidgets

import android.content.Context
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import callbacks.Callback
import com.jalrono.design.sdk.components.text.IxiText
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.common.unifiedwidgets.helper.UnifiedWidgetGifHelperImpl
import com.jalrono.train.ixitrain.common.unifiedwidgets.model.InsuranceContent
import databinding.UnifiedWidgetViewBinding
import gif.GifHelper
import java.util.Timer
import java.util.TimerTask
import utils.StringUtils

abstract class BaseUnifiedWidgetView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Acts only when the icon's current drawable is an AnimatedImageDrawable. That class
         * exists from API 28, so the callers in this class check the SDK level first.
         */
        @JvmStatic
        fun stopAnimatedIcon(view: BaseUnifiedWidgetView) {
            if (view.binding.ivFcIcon.drawable is AnimatedImageDrawable) {
                (view.binding.ivFcIcon.drawable as AnimatedImageDrawable).stop()
            }
        }

        @JvmStatic
        fun startAnimatedIcon(view: BaseUnifiedWidgetView) {
            if (view.binding.ivFcIcon.drawable is AnimatedImageDrawable) {
                (view.binding.ivFcIcon.drawable as AnimatedImageDrawable).start()
            }
        }
    }

    lateinit var gifHelper: GifHelper
    var binding: UnifiedWidgetViewBinding
    /**
     * Starts with one empty string, and XML subtitles are appended after it. A subtitle attribute
     * of ["A","B"] gives ["","A","B"], and the list keeps that shape until fcSubtitleList replaces
     * its contents.
     */
    var subtitleList: MutableList<String> = mutableListOf("")
    private var autoTransition: Boolean = true
    private var enabled: Boolean = true
    /**
     * A cancelled java.util.Timer cannot schedule again, so setTimer swaps in a new instance each
     * time.
     */
    var timer = Timer()
    var cardRadius = 4f

    var backgroundGif: Drawable? = null
    var backgroundImage: Drawable? = null
    var icon: Drawable? = null

    var onFcCheckedChangeListener: ((isChecked: Boolean) -> Unit)? = null
    var setSelectedSource: Callback<Unit>? = null
    var modeSwitchCompletionCallback: Callback<Boolean>? = null

    //Fixes the rounded corners of the insurance card. Set to false by default
    private var rounded: Boolean = false

    //Fixes the day/night mode the insurance card. Set to false by default
    var fcInFixedDayMode = false

    /**
     * Changed on the timer thread; it marks the subtitle shown on the last tick.
     */
    var stringIndex = 0
    lateinit var textView: IxiText

    private var currentMode: Mode = Mode.DAY

    /**
     * The setter only stores the value and asks for a redraw. applyMode is the path that also
     * updates the card radius and the subtitle colours.
     */
    var mode: Mode
        get() = currentMode
        set(value) {
            currentMode = value
            invalidate()
            requestLayout()
        }
    var config: Config
        get() = configType
        set(value) {
            configType = value
            invalidate()
            requestLayout()
        }

    var configType: Config = Config.DEFAULT

    var mAutoTransition: Boolean
        get() = autoTransition
        set(value) {
            autoTransition = value
        }
    var mEnabled: Boolean
        get() = enabled
        set(value) {
            enabled = value
        }

    /**
     * Without these names the setter would compile to setRounded(boolean), which has the same JVM
     * signature as the setRounded function below.
     */
    @get:JvmName("getIsRounded")
    @set:JvmName("setIsRounded")
    var isRounded: Boolean
        get() = rounded
        set(value) {
            rounded = value
        }
    /**
     * Writes go straight to the checkbox, so a real change of state also reaches
     * onFcCheckedChangeListener through the listener set in init.
     */
    var fcChecked: Boolean
        get() = binding.cbFc.isChecked
        set(value) {
            binding.cbFc.isChecked = value
        }
    /**
     * The value must be non-empty, because both branches read value[0].
     */
    var fcSubtitleList: List<String>
        get() = subtitleList
        set(value) {
            subtitleList.clear()
            // The running cycle is stopped before the list is replaced. Only the multi-entry
            // branch below starts it again.
            timer.cancel()
            timer.purge()
            invalidate()
            requestLayout()
            subtitleList.addAll(value)
            // Clearing the animations makes the setText below swap to the first entry at once. The
            // animations are then loaded for later ticks.
            applyTransitionAnimation(true)
            if (value.size > 1) {
                binding.tsFcSubtitle.setText(StringUtils.formatText(value[0]))
                applyTransitionAnimation(false)
                setTimer(timerTask)
            } else {
                // setCurrentText replaces the visible text without switching views, so a single
                // entry shows with no transition.
                binding.tsFcSubtitle.setCurrentText(StringUtils.formatText(value[0]))
            }
            updateSubtitleColors(context)
        }

    var title: String
        get() = binding.tvTitle.text.toString()
        set(value) {
            binding.tvTitle.text = StringUtils.formatText(value)
        }

    /**
     * The observer captures this view while it is still being built. It is registered only at the
     * end of init.
     */
    @Suppress("LeakingThis")
    val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private fun onResume() {
            cancelTimer()
            setTimer(timerTask)
            if (Build.VERSION.SDK_INT >= 28) {
                startAnimatedIcon(this@BaseUnifiedWidgetView)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private fun onPause() {
            cancelTimer()
            if (Build.VERSION.SDK_INT >= 28) {
                stopAnimatedIcon(this@BaseUnifiedWidgetView)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private fun onDestroy() {
            cancelTimer()
            // gifHelper is lateinit, so it is checked before it is cleared.
            if (this@BaseUnifiedWidgetView::gifHelper.isInitialized) {
                gifHelper.clear()
            }
            if (Build.VERSION.SDK_INT >= 28) {
                stopAnimatedIcon(this@BaseUnifiedWidgetView)
            }
        }

    }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        binding = DataBindingUtil.inflate(
            inflater as LayoutInflater,
            R.layout.unified_widget_view, this, true
        )

        // The typed array is recycled in finally, even if reading an attribute throws.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.BaseUnifiedWidgetView, 0, 0)
        try {
            binding.tvTitle.isSelected = true
            binding.tvTitle.text = a.getString(R.styleable.BaseUnifiedWidgetView_title)
            val textArray = a.getTextArray(R.styleable.BaseUnifiedWidgetView_subtitle)
            textArray?.let {
                subtitleList.addAll(it.map { item -> item.toString() })
            }
            binding.cbFc.isChecked = a.getBoolean(R.styleable.BaseUnifiedWidgetView_fc_checked, false)
            configType =
                Config.DEFAULT
            // The mode attribute defaults to 1, which is NIGHT, and any value with no match also
            // falls back to NIGHT. For example, 0 gives DAY and 5 gives NIGHT.
            currentMode = (Mode.values()
                .firstOrNull { it.value == a.getInt(R.styleable.BaseUnifiedWidgetView_mode, 1) }
                ?: Mode.NIGHT)

            autoTransition =
                a.getBoolean(R.styleable.BaseUnifiedWidgetView_autoTransition, false)
            fcInFixedDayMode = a.getBoolean(R.styleable.BaseUnifiedWidgetView_fc_is_fixed, false)
            // Read only once here: it decides whether the root click and the checkbox listener are
            // installed. Changing mEnabled later adds or removes neither.
            mEnabled = a.getBoolean(R.styleable.BaseUnifiedWidgetView_mEnabled, true)
            isRounded = a.getBoolean(R.styleable.BaseUnifiedWidgetView_isRounded, false)
            cardRadius = a.getDimension(R.styleable.BaseUnifiedWidgetView_cardRadius, 4f)
        } finally {
            a.recycle()
        }
        gifHelper = UnifiedWidgetGifHelperImpl(context)
        // Runs after the rounded and cardRadius attributes are read, so the first radius uses the
        // XML values.
        applyMode(mode)
        val task = timerTask
        if(mEnabled){
            // Tapping anywhere on the card flips the checkbox, which in turn fires the change
            // listener.
            binding.root.setOnClickListener { 
                binding.cbFc.isChecked = !binding.cbFc.isChecked
            }
        }
        binding.tvTitle.isSelected = true
        if (enabled) {
            binding.cbFc.setOnCheckedChangeListener { _, isChecked ->
                onFcCheckedChangeListener?.invoke(isChecked)
            }
        }

        binding.tsFcSubtitle.setAnimateFirstView(false)
        // ViewSwitcher calls the factory once for each of its two children, so textView ends up
        // holding the last view made.
        binding.tsFcSubtitle.setFactory {
            textView = IxiText(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                maxLines = 1
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.MARQUEE
            }
            textView
        }

        // The timer is started here and again on attach. setTimer cancels the previous one first,
        // so only one timer runs.
        setTimer(task)
        (context as? LifecycleOwner)?.lifecycle?.addObserver(lifecycleObserver)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setTimer(timerTask)
    }

    override fun onDetachedFromWindow() {
        cancelTimer()
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(lifecycleObserver)
        super.onDetachedFromWindow()
    }

    // Advances to the next subtitle, wrapping around to the first one
    private val timerTask: TimerTask
        get() = object : TimerTask() {
            override fun run() {
                if (subtitleList.size > 1) {
                    // With 3 entries, the index goes 0→1→2 and then wraps to 0.
                    if (stringIndex >= subtitleList.size - 1) {
                        stringIndex = 0
                        val list = subtitleList
                        post {
                            list.getOrNull(0)?.let { binding.tsFcSubtitle.setText(StringUtils.formatText(it)) }
                        }
                    } else {
                        stringIndex += 1
                        // The index and the list are copied into locals so the posted runnable
                        // uses this tick's values. getOrNull skips the update if the list has
                        // shrunk by the time the runnable runs.
                        val index = stringIndex
                        val list = subtitleList
                        post {
                            list.getOrNull(index)?.let { binding.tsFcSubtitle.setText(StringUtils.formatText(it)) }
                        }
                    }
                } else {
                    // With one entry or none, the first entry is set again, or nothing happens if
                    // the list is empty.
                    stringIndex = 0
                    val list = subtitleList
                    post {
                        list.getOrNull(0)?.let { binding.tsFcSubtitle.setText(StringUtils.formatText(it)) }
                    }
                }
            }
        }

    /**
     * Leaves the Timer unusable. setTimer creates a fresh one.
     */
    fun cancelTimer() {
        timer.cancel()
        timer.purge()
    }

    fun applyTransitionAnimation(skipAnimation: Boolean) {
        if (skipAnimation) {
            binding.tsFcSubtitle.outAnimation = null
            binding.tsFcSubtitle.inAnimation = null
        } else {
            binding.tsFcSubtitle.inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_in)
            binding.tsFcSubtitle.outAnimation =
                AnimationUtils.loadAnimation(context, R.anim.slide_up_out)
        }
    }

    /**
     * Every switcher child is cast to IxiText, which the factory ensures. DAY uses
     * theme_background_color, and every other mode uses secondary_base_50_color.
     */
    fun updateSubtitleColors(context: Context) {
        binding.tsFcSubtitle.children.forEach {
            (it as IxiText).setTextColor(
                ContextCompat.getColor(
                    context,
                    if (mode == Mode.DAY) {
                        R.color.theme_background_color
                    } else {
                        R.color.secondary_base_50_color
                    }
                )
            )
        }
    }

    abstract fun setStaticContent(
        c: InsuranceContent,
        skipAnimation: Boolean = false,
        setCallback: Callback<Boolean>? = null
    )

    /**
     * Sets the radius to 0 unless rounded is true, in which case it uses cardRadius. The
     * background fades to half alpha over 300 ms, the subtitles are recoloured, and the background
     * fades back over another 300 ms. The new colours therefore appear at the 300 ms midpoint.
     */
    fun applyMode(mode: Mode) {
        this.currentMode = mode
        if (!rounded) {
            binding.cardView.radius = 0f
        } else {
            binding.cardView.radius = cardRadius
        }
        binding.vBackground.animate().alpha(0.5f).setDuration(300).withEndAction {
            updateSubtitleColors(context)
            binding.vBackground.animate().alpha(1f).setDuration(300)
        }
    }

    open fun setFcIcon(drawable: Drawable?) {
        binding.ivFcIcon.setImageDrawable(drawable)
        // Animated drawables start as soon as they are set. On older SDKs they show as a static
        // image.
        if (Build.VERSION.SDK_INT >= 28 && drawable is AnimatedImageDrawable) {
            drawable.start()
        }
    }

    open fun setGifIcon(drawable: Drawable?) {
        // A null drawable or an SDK below 28 leaves the current icon in place.
        if (drawable != null && (Build.VERSION.SDK_INT >= 28)) {
            setFcIcon(drawable)
        }
    }

    fun setIsFCinFixedDayMode(fcFixed: Boolean) {
        fcInFixedDayMode = fcFixed
        invalidate()
        requestLayout()
    }

    fun setAutoTransition(autoTransition: Boolean) {
        this.autoTransition = autoTransition
    }

    /**
     * Changes only the flag. The card radius follows it on the next applyMode call.
     */
    fun setRounded(rounded: Boolean) {
        this.rounded = rounded
    }

    private fun setTimer(task: TimerTask) {
        cancelTimer()
        timer = Timer()
        // The first tick comes 3500 ms after scheduling, and later ticks follow every 3500 ms at a
        // fixed rate.
        timer.scheduleAtFixedRate(task, 3500, 3500)
    }

    abstract fun initViews()

    abstract fun initListeners()

    /**
     * The values match the integers of the XML mode attribute read in init.
     */
    enum class Mode(val value: Int) {
        DAY(0),
        NIGHT(1),
    }

    enum class Config(private val value: Int) {
        DEFAULT(0)
    }
}
