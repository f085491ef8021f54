/*
 * A FrameLayout compound view that inflates the return-widget header and fills a route line, a
 * headline and an icon size from XML attributes. The init block reads the mode, title, subtitle
 * and station names and sets the text and styling only once, at construction. setRoute and
 * setHeaderTitle later overwrite the two texts, but changing mode after construction does not
 * restyle anything.
 */
package com.jalrono.train.ixitrain.return_trip.ui.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.jalrono.train.ixitrain.R
import databinding.ReturnWidgetHeaderBinding
import util.DisplayUtils

class ReturnWidgetHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    lateinit var binding: ReturnWidgetHeaderBinding
    private var subtitle: String = ""
    private var title = ""
    private var source = ""
    private var destination = ""
    /**
     * The default is UI_BIG, value 1. It is only compared inside init, so assigning it afterwards
     * has no visible effect.
     */
    var mode: Int =  Mode.UI_BIG.modeValue
    private val arrow = "\u2794"

    init {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // With attachToRoot set to true, the inflated layout becomes a child of this FrameLayout.
        binding = ReturnWidgetHeaderBinding.inflate(inflater, this, true)
        // A header built in code passes no attrs, so no text or sizing is applied until setRoute
        // or setHeaderTitle is called.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReturnWidgetHeader)

            // The hasValue check keeps the UI_BIG default when the attribute is absent.
            if(typedArray.hasValue(R.styleable.ReturnWidgetHeader_modeSwitch)){
                mode = typedArray.getInt(R.styleable.ReturnWidgetHeader_modeSwitch, Mode.UI_BIG.modeValue)
            }

            subtitle = typedArray.getString(R.styleable.ReturnWidgetHeader_headerSubTitle) ?: ""
            title = typedArray.getString(R.styleable.ReturnWidgetHeader_headerTitle) ?: ""
            source = typedArray.getString(R.styleable.ReturnWidgetHeader_sourceStation) ?: ""
            destination = typedArray.getString(R.styleable.ReturnWidgetHeader_destinationStation)
                ?: ""
            // Recycling must come after the last read, because the TypedArray cannot be used once
            // it is recycled.
            typedArray.recycle()

            // The route is built only when both stations are given, as source, two spaces, the
            // arrow, two spaces, then destination. If either is empty, the title is shown instead.
            if (source.isNotEmpty() && destination.isNotEmpty()) {
                val combinedText = StringBuilder()
                    .append(source)
                    .append("  ")
                    .append(arrow)
                    .append("  ")
                    .append(destination)
                    .toString()
                binding.routeTextView.text = combinedText
            } else {
                binding.routeTextView.text = title
            }
            // If the subtitle is empty, the alarm text keeps whatever the layout set.
            if (subtitle.isNotEmpty()) {
                binding.alarmTextView.text = subtitle
            }

            // Only the value 1 gets the big styling; 0 or any other value falls through to the
            // small branch.
            if(mode == Mode.UI_BIG.modeValue){
                binding.alarmTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                binding.alarmTextView.setTypeface(binding.alarmTextView.typeface, Typeface.BOLD)

                binding.routeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

                // The converted pixel value is truncated to an Int, which gives a 50dp square
                // icon.
                val params = ViewGroup.LayoutParams(
                    DisplayUtils.dpToPx(50f, context).toInt(),
                    DisplayUtils.dpToPx(50f, context).toInt()
                )
                binding.iconView.layoutParams = params
            } else {
                // Small mode: both texts are 12sp and bold, and the icon is a 34dp square.
                binding.alarmTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                binding.routeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                binding.alarmTextView.setTypeface(binding.alarmTextView.typeface, Typeface.BOLD)
                binding.routeTextView.setTypeface(binding.routeTextView.typeface, Typeface.BOLD)
                val params = ViewGroup.LayoutParams(
                    DisplayUtils.dpToPx(34f, context).toInt(),
                    DisplayUtils.dpToPx(34f, context).toInt()
                )
                binding.iconView.layoutParams = params
            }
        }
    }

    /**
     * The arrow is always inserted, even when a station string is empty, for example "  arrow
     * BCT".
     */
    fun setRoute(source: String, destination: String) {
        binding.routeTextView.text = source.toString()
            .plus("  ")
            .plus(arrow.toString())
            .plus("  ")
            .plus(destination.toString())
        // Selecting the TextView is what allows a marquee ellipsize, if the layout sets one, to
        // scroll a long route.
        binding.routeTextView.isSelected = true
    }

    /**
     * This writes the same view that the subtitle attribute fills in init.
     */
    fun setHeaderTitle(title: String) {
        binding.alarmTextView.text = title
    }

    /**
     * The modeValue numbers match the integers the modeSwitch attribute supplies: 0 for small and
     * 1 for big.
     */
    enum class Mode(val modeValue: Int){
        UI_SMALL(0),
        UI_BIG(1)
    }
}
