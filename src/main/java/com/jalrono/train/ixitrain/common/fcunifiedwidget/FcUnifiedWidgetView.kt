/*
 * Builds a checkbox widget that shows a title, a subtitle that rotates every 3.5 seconds, and an
 * icon that is either a static drawable or an animated GIF. A java.util.Timer advances
 * currentIndex on its own thread and posts each subtitle change to the UI thread. The host
 * lifecycle's resume and pause events restart and cancel that timer and the GIF animation. On API
 * 28 and above, GIFs are downloaded to the cache directory, decoded with ImageDecoder and reused
 * from there when the view is created again. Day and night modes swap the background, shimmer,
 * checkbox tint and icon after a fade, and setStaticContent rebinds the title, subtitles and icon
 * whenever the checked state flips.
 */
package com.jalrono.train.ixitrain.common.fcunifiedwidget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import callback.Callback
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.common.fcunifiedwidget.model.FcCMSContent
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import databinding.FcAttachBinding
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import utils.StringUtils

class FcUnifiedWidgetView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val DEFAULT_INDEX = 0
    }

    /**
     * Starts with one empty entry, so subtitles from the layout attribute are appended after it,
     * from index 1 onward. The timer task, the switcher factory and showSubtitleAt all read this
     * same list.
     */
    private val subtitles = arrayListOf("")
    /**
     * Replaced rather than reused whenever the rotation restarts, because a cancelled Timer cannot
     * schedule again.
     */
    private var timer = Timer()
    /**
     * Written on the timer thread and read by the switcher factory on the UI thread.
     * fcSubtitleList does not reset it; the timer task wraps it instead.
     */
    private var currentIndex = DEFAULT_INDEX
    private lateinit var binding: FcAttachBinding
    /**
     * Fired from the checkbox's change listener, so it runs both for root clicks and for any
     * programmatic change of fcChecked. setStaticContent overwrites it.
     */
    var onFcCheckedChangeListener: ((checked: Boolean) -> Unit)? = null

    private var titleView: TextView? = null

    /**
     * Background used in night mode. It is set in init to the night drawable, then replaced by the
     * CMS bitmap once Picasso loads it.
     */
    private var nudgeBackground: Drawable?

    private var gifDrawable: Drawable? = null

    /**
     * The cached file gifDrawable was decoded from; its name carries the hash of its GIF URL.
     */
    private var gifFile: File? = null

    /**
     * Picasso holds a Target only weakly, so this strong reference keeps the background load's
     * callbacks alive until the bitmap arrives.
     */
    private var backgroundTarget: Target? = null

    /**
     * Shared by the cache scan in init, the name check in bindContent and the cleanup in
     * loadGifDrawable. Any file in cacheDir whose name starts with it is treated as a widget GIF.
     */
    private val tempFilePrefix = "fc_unified_widget"
    private val tempFileSuffix = ".gif"

    var config: Config = Config.DEFAULT
        set(value) {
            field = value
            invalidate()
            requestLayout()
        }

    var mode: Mode = Mode.DAY
        set(value) {
            field = value
            invalidate()
            requestLayout()
        }

    var autoTransition: Boolean = false

    /**
     * When true, switching to day mode leaves the current icon in place instead of setting the
     * static drawable.
     */
    private var hasStaticIcon = false
    var setSelectedSource: Callback<Unit>? = null

    /**
     * Registered only when the context is a LifecycleOwner; otherwise the timer started in init
     * keeps running until the view is detached.
     */
    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private fun onResume() {
            timer.cancel()
            timer.purge()
            // A TimerTask can be scheduled only once, so a new task is built on each resume.
            setTimer(getTimerTask())

            // AnimatedImageDrawable exists only from API 28, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                startGifAnimation()
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private fun onPause() {
            timer.cancel()
            timer.purge()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                stopGifAnimation()
            }
        }
    }

    init {
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = DataBindingUtil.inflate(
            layoutInflater, R.layout.fc_attach, this, true
        )

        context.theme.obtainStyledAttributes(
            attrs, R.styleable.FcUnifiedWidgetView, 0, 0
        ).apply {
            try {
                binding.tvFcTitle.setText(getString(R.styleable.FcUnifiedWidgetView_title))

                getTextArray(R.styleable.FcUnifiedWidgetView_subtitle)?.forEach {
                    subtitles.add(it.toString())
                }

                binding.cbFc.isChecked = getBoolean(R.styleable.FcUnifiedWidgetView_fcChecked, false)

                config = Config.DEFAULT

                // A missing attribute defaults to 1, which matches NIGHT, and a value that matches
                // no Mode also falls back to NIGHT.
                val modeValue = getInt(R.styleable.FcUnifiedWidgetView_mode, 1)
                mode = Mode.values().find { it.value == modeValue } ?: Mode.NIGHT

                autoTransition =
                    getBoolean(R.styleable.FcUnifiedWidgetView_autoTransition, false)

                hasStaticIcon =
                    getBoolean(R.styleable.FcUnifiedWidgetView_hasStaticIcon, false)

            } finally {
                recycle()
            }
        }

        // The mode's styling is applied in the fade's end action, which fires after init returns,
        // so nudgeBackground below is already assigned by then.
        animateToMode(mode)

        // Reuse a GIF left in the cache directory by an earlier download
        GlobalScope.launch(Dispatchers.IO) {
            // ImageDecoder.createSource(File) needs API 28, so older versions skip the cache scan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    var cacheFile: File? = null
                    val directory = File(context.cacheDir, "")
                    if (directory.exists() && directory.listFiles() != null) {
                        // If several files match, the last one in listFiles order wins.
                        // loadGifDrawable deletes older matches, so normally only one remains.
                        directory.listFiles()!!.forEach { file ->
                            if (file.name.startsWith(tempFilePrefix)) {
                                cacheFile = file
                            }
                        }
                    }

                    if (cacheFile != null) {
                        val source = ImageDecoder.createSource(cacheFile!!)
                        val drawable = ImageDecoder.decodeDrawable(source)
                        this@FcUnifiedWidgetView.gifDrawable = drawable
                        this@FcUnifiedWidgetView.gifFile = cacheFile
                        // Decoding happens on the IO thread, and the icon view is touched only on
                        // the main thread.
                        GlobalScope.launch(Dispatchers.Main) {
                            setFcIcon(drawable)
                        }
                    }
                } catch (e: IOException) {
                    // Only IOException is caught here; when reading or decoding fails, no cached
                    // GIF is used.
                    e.printStackTrace()
                }
            }
        }

        nudgeBackground = ContextCompat.getDrawable(
            context, R.drawable.fc_nudge_bg_night
        )

        val timerTask = getTimerTask()

        // Toggling the checkbox fires its change listener, so a root click reaches
        // onFcCheckedChangeListener. setStaticContent later replaces this click listener.
        binding.root.setOnClickListener {
            fcChecked = !fcChecked
        }

        binding.tvFcTitle.isSelected = true

        binding.cbFc.setOnCheckedChangeListener { compoundButton, b ->
            onFcCheckedChangeListener?.invoke(b)
        }

        binding.tsFcSubtitle.setAnimateFirstView(false)
        // The switcher asks the factory for its child views. Each child starts with the subtitle
        // at currentIndex, or the first entry when the list has one item.
        binding.tsFcSubtitle.setFactory {
            TextView(context).apply {
                setTextAppearance(R.style.FcSubtitle)
                gravity = Gravity.CENTER_VERTICAL
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                val text =
                    if (subtitles.size > 1) subtitles[currentIndex] else subtitles.first()
                setText(StringUtils.formatText(text))
            }
        }

        // The first tick runs immediately, then one runs every 3500 ms.
        setTimer(timerTask)

        (context as? LifecycleOwner)?.lifecycle?.addObserver(lifecycleObserver)
    }

    private fun getTimerTask(): TimerTask {
        return object : TimerTask() {
            override fun run() {
                // Trace with ["", "A", "B"]: ticks give indices 1, 2, then 0, because 2 >= size -
                // 1, and so on. A stale index beyond the list, such as 4 after a three-item list
                // is set, also resets to 0.
                if (subtitles.size > 1) {
                    if (currentIndex >= subtitles.size - 1) {
                        currentIndex = DEFAULT_INDEX
                        showSubtitleAt(
                            this@FcUnifiedWidgetView, subtitles, DEFAULT_INDEX
                        )
                    } else {
                        currentIndex += 1
                        showSubtitleAt(
                            this@FcUnifiedWidgetView, subtitles, currentIndex
                        )
                    }
                } else {
                    // With zero or one entry, the index stays at 0 and that entry is shown again
                    // on each tick.
                    currentIndex = DEFAULT_INDEX
                    showSubtitleAt(
                        this@FcUnifiedWidgetView, subtitles, DEFAULT_INDEX
                    )
                }
            }
        }
    }

    /**
     * Called from the timer thread, so the update is posted to the UI thread. The entry is looked
     * up at post time, and getOrNull skips it when the list was cleared or shortened in between,
     * as onDetachedFromWindow and fcSubtitleList do.
     */
    private fun showSubtitleAt(view: FcUnifiedWidgetView, list: List<String>, index: Int) {
        view.post {
            val text = list.getOrNull(index) ?: return@post
            view.binding.tsFcSubtitle.setText(StringUtils.formatText(text))
        }
    }

    /**
     * Cancels the current timer and starts a new one with the given task; the first tick is
     * immediate, then one follows every 3.5 seconds.
     */
    private fun setTimer(timerTask: TimerTask) {
        timer.cancel()
        timer = Timer().apply {
            scheduleAtFixedRate(timerTask, 0, 3500)
        }
    }

    private fun startGifAnimation() {
        if (binding.ivFcIcon.drawable is AnimatedImageDrawable) {
            (binding.ivFcIcon.drawable as AnimatedImageDrawable).start()
        }
    }

    private fun stopGifAnimation() {
        if (binding.ivFcIcon.drawable is AnimatedImageDrawable) {
            (binding.ivFcIcon.drawable as AnimatedImageDrawable).stop()
        }
    }

    /**
     * An animated drawable does not play until started, so this starts it on API 28 and above.
     */
    private fun setFcIcon(drawable: Drawable?) {
        binding.ivFcIcon.setImageDrawable(drawable)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (drawable is AnimatedImageDrawable) {
                (drawable).start()
            }
        }
    }

    /**
     * Sets the checked state, loads the optional background image and shows the matching texts and
     * icon. From then on, every checked change rebinds the content, and root clicks report the new
     * state through callback.
     */
    fun setStaticContent(
        fcCMSContent: FcCMSContent,
        fcChecked: Boolean = false,
        callback: Callback<Boolean>? = null
    ) {

        // Set before the listener below is replaced, so a change here still reaches the previous
        // onFcCheckedChangeListener.
        binding.cbFc.isChecked = fcChecked

        if (StringUtils.isNotEmpty(fcCMSContent.backgroundImageUrl)) {
            Picasso.get().load(fcCMSContent.backgroundImageUrl)
                .into(object : Target {
                    override fun onPrepareLoad(drawable: Drawable?) {
                    }

                    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                        val drawable = BitmapDrawable(resources, bitmap)
                        // Applied at once only in night mode. In day mode the bitmap is kept in
                        // nudgeBackground for the next switch to night.
                        if (mode == Mode.NIGHT) {
                            binding.clFcContainer.background = drawable
                        }
                        nudgeBackground = drawable
                    }

                    override fun onBitmapFailed(e: Exception, drawable: Drawable?) {
                    }
                }.also { backgroundTarget = it })
        }

        bindContent(fcCMSContent, fcChecked)

        // The listener captures this fcCMSContent, so each toggle swaps between its opted-in and
        // opted-out sets.
        onFcCheckedChangeListener = { selected ->
            bindContent(fcCMSContent, selected)
        }

        binding.root.setOnClickListener {
            this.fcChecked = !this.fcChecked
            callback?.onResult(this.fcChecked)
        }

    }

    /**
     * Checked shows the opted-in title, subtitles and static icon. Unchecked shows the opted-out
     * set and, when a GIF URL is given, the GIF.
     */
    private fun bindContent(
        fcCMSContent: FcCMSContent,
        selected: Boolean
    ) {
        if (selected) {
            title = fcCMSContent.fcOptedIn.title
            fcSubtitleList = fcCMSContent.fcOptedIn.subtitleList

            setFcIcon(
                ContextCompat.getDrawable(context, R.drawable.assured_static)
            )
        } else {
            title = fcCMSContent.fcOptedOut.title
            fcSubtitleList = fcCMSContent.fcOptedOut.subtitleList

            if (StringUtils.isNotEmpty(fcCMSContent.gifUrl)) {
                // Downloads while no GIF of this URL is cached in gifDrawable. Below API 28,
                // gifDrawable stays null and setGifIcon does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (gifDrawable == null
                            || gifFile?.name?.startsWith(tempFilePrefix + fcCMSContent.gifUrl.hashCode() + "_") != true)
                ) {
                    // The name check needs the hash followed by an underscore. For a hash of 123,
                    // a cached name must start with fc_unified_widget123_, so a file from a URL
                    // whose hash is 1234 does not match.
                    loadGifDrawable(fcCMSContent.gifUrl) {
                        setGifIcon(it)
                    }
                } else {
                    setGifIcon(gifDrawable)
                }
            }
        }
    }

    /**
     * Backed by the checkbox, so setting it fires the checkbox listener and, through it,
     * onFcCheckedChangeListener.
     */
    var fcChecked: Boolean
        get() = binding.cbFc.isChecked
        set(value) {
            binding.cbFc.isChecked = value
        }

    var title: String
        get() = binding.tvFcTitle.text.toString()
        set(value) {
            binding.tvFcTitle.setText(StringUtils.formatText(value))
        }

    /**
     * Needs a non-empty list: a single item is shown directly, and an empty list throws at
     * value[0]. Two or more items restart the rotation with a new timer, and the kept currentIndex
     * wraps on the next tick if it is out of range.
     */
    var fcSubtitleList: List<String>
        get() = subtitles
        set(value) {
            subtitles.clear()
            timer.cancel()
            timer.purge()
            invalidate()
            requestLayout()
            subtitles.addAll(value)
            if (value.size > 1) {
                timer = Timer().apply {
                    scheduleAtFixedRate(getTimerTask(), 0, 3500)
                }
            } else {
                binding.tsFcSubtitle.setText(StringUtils.formatText(value[0]))
            }
            // Recolours the switcher's existing children to match the current mode.
            updateSubtitleColors(context)
        }

    private fun updateSubtitleColors(context: Context) {
        binding.tsFcSubtitle.children.forEach {
            (it as TextView).setTextColor(
                ContextCompat.getColor(
                    context, if (mode == Mode.NIGHT) {
                        R.color.fc_white_transparent_87
                    } else {
                        R.color.fc_black_transparent_54
                    }
                )
            )
        }
    }

    /**
     * Sets mode at once and fades the container to half opacity over 300 ms. applyMode then
     * restyles it and fades it back to full opacity over another 300 ms.
     */
    fun animateToMode(mode: Mode) {
        this.mode = mode
        binding.clFcContainer.animate().alpha(0.5f).setDuration(300).withEndAction {
            applyMode(mode)
        }
    }

    /**
     * Holds a single constant, and assigning config only invalidates and relays out the view.
     */
    enum class Config {
        DEFAULT;

        private val value: Int = 0

        companion object
    }

    /**
     * value is matched against the integer of the mode attribute in init.
     */
    enum class Mode(val value: Int) {
        DAY(0), NIGHT(1);

        companion object
    }

    private fun applyMode(mode: Mode) {
        binding.clFcContainer.animate().alpha(1f).setDuration(300)

        if (mode == Mode.DAY) {
            binding.clFcContainer.background = ContextCompat.getDrawable(
                context, R.drawable.fc_unified_background_day
            )
            binding.shimmerFc.hideShimmer()
            binding.cbFc.buttonTintList = ContextCompat.getColorStateList(
                context, R.color.fc_accent_blue
            )
            if (!hasStaticIcon) {
                setFcIcon(ContextCompat.getDrawable(context, R.drawable.assured_static))
            }
        }

        // Night removes the card's corner radius and shows the shimmer. It uses the CMS or night
        // background and a white tint, and shows the decoded GIF if there is one.
        if (mode == Mode.NIGHT) {
            binding.cvFc.radius = 0f
            binding.shimmerFc.showShimmer(true)
            binding.clFcContainer.background = nudgeBackground
            binding.cbFc.buttonTintList = ContextCompat.getColorStateList(context, R.color.white)
            gifDrawable?.let { setGifIcon(it) }
        }
    }

    /**
     * Below API 28 this does nothing, and callback is never invoked.
     */
    private fun loadGifDrawable(gifUrl: String?, callback: Callback<Drawable>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            GlobalScope.launch(Dispatchers.IO) {
                var createdFile: File? = null
                try {
                    // createTempFile makes a unique name that starts with tempFilePrefix and the URL's
                    // hash. That is what lets the cache scan in init find the file on a later
                    // creation, and bindContent reuse it only for the same URL.
                    val cacheFile = File.createTempFile(
                        tempFilePrefix + gifUrl.hashCode() + "_", tempFileSuffix, context.cacheDir
                    )
                    // Declared outside the try block so that a failed download or decode deletes
                    // the partly written file.
                    createdFile = cacheFile
                    URL(gifUrl).openStream().use { input ->
                        FileOutputStream(cacheFile).use { output -> input.copyTo(output) }
                    }
                    val source = ImageDecoder.createSource(cacheFile)
                    val drawable = ImageDecoder.decodeDrawable(source)
                    // Once this GIF decodes, every other widget GIF is deleted, so the init scan
                    // later finds only the newest file.
                    context.cacheDir.listFiles()?.forEach { file ->
                        if (file.name.startsWith(tempFilePrefix) && file != cacheFile) {
                            file.delete()
                        }
                    }
                    // callback runs on the main thread because it sets the icon view.
                    GlobalScope.launch(Dispatchers.Main) {
                        callback.onResult(drawable)
                    }
                } catch (ex: Exception) {
                    createdFile?.delete()
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * A null drawable leaves the current icon in place.
     */
    private fun setGifIcon(drawable: Drawable?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (drawable != null) {
                setFcIcon(drawable)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Clearing the list turns pending posted updates into no-ops through getOrNull. After
        // this, the timer restarts only on a later ON_RESUME or a new fcSubtitleList.
        subtitles.clear()
        timer.cancel()
        timer.purge()
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(lifecycleObserver)
        super.onDetachedFromWindow()
    }
}
