/*
 * A PopupWindow that shows a text tooltip with a pointer below or above an anchor view. The
 * constructor inflates the layout, applies the pointer gravity to both pointer views, and makes
 * the window close on an outside touch or on the close button. showTooltip schedules an optional
 * auto-dismiss and registers a TooltipLayoutListener. On the anchor's next global layout, that
 * listener sets the text, measures the content, chooses the vertical position and pointer, shows
 * the window, then unregisters itself. applyStyle is optional and replaces the backgrounds and
 * paddings.
 */
package com.jalrono.train.ixitrain.ui.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.jalrono.train.ixitrain.R

import databinding.DisclaimerTooltipWindowBinding

class DisclaimerTooltipWindow(
    private val ctx: Context,
    pointerGravity: PointerGravity,
    animated: Boolean,
    private var autoDismissDelaySeconds: Int?,
    private var showCloseButton: Boolean
) : PopupWindow(ctx) {

    /**
     * Assigned in init, so it is always set once construction finishes; TooltipLayoutListener
     * reads it through the window.
     */
    lateinit var binding: DisclaimerTooltipWindowBinding

    init {
        if (animated) {
            val animStyle = R.style.WindowAnimation_FloatAlpha
            setAnimationStyle(animStyle)
        }

        val inflater =
            ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        binding = DataBindingUtil.inflate<DisclaimerTooltipWindowBinding>(inflater, R.layout.disclaimer_layout, null, false)

        contentView = binding.root

        binding.closeButton.setOnClickListener {
            dismiss()
        }

        // The close button's click handler stays attached; it is only hidden.
        if (!showCloseButton) {
            binding.closeButton.visibility = View.GONE
        }

        // The same gravity goes to both pointer views, so whichever pointer ends up shown is
        // aligned the same way.
        var ll = binding.pointerDefault.layoutParams as LinearLayout.LayoutParams

        if (pointerGravity == PointerGravity.START) {
            ll.gravity = Gravity.START
        } else if (pointerGravity == PointerGravity.END) {
            ll.gravity = Gravity.END
        }

        ll = binding.pointerFlipped.layoutParams as LinearLayout.LayoutParams

        if (pointerGravity == PointerGravity.START) {
            ll.gravity = Gravity.START
        } else if (pointerGravity == PointerGravity.END) {
            ll.gravity = Gravity.END
        }

        // Outside-touchable but not focusable, so the popup receives ACTION_OUTSIDE events without
        // taking focus from the underlying screen.
        isOutsideTouchable = true
        isFocusable = false

        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        isTouchable = true

        setBackgroundDrawable(BitmapDrawable())

        setOnDismissListener { }

        // closes the popup window when touched outside of it
        setTouchInterceptor { v, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                // The outside event is consumed after dismissing; every other event returns false
                // and reaches the content views, such as the close button.
                dismiss()
                true
            } else {
                false
            }
        }
    }

    /**
     * Paddings are raw pixels (12 left, 0 top, 14 right, 28 bottom), and both pointers share one
     * drawable instance.
     */
    fun applyStyle(
    ) {

        val background = ContextCompat.getDrawable(ctx, R.drawable.disclaimer_tooltip_background)
        binding.tooltipBackground.background = background

        val pointer = ContextCompat.getDrawable(ctx, R.drawable.disclaimer_tooltip_pointer)
        binding.pointerDefault.background = pointer
        binding.pointerFlipped.background = pointer

        binding.tooltipContainer.setPadding(12, 0, 14, 28)
        binding.tooltipLabel.setPadding(0,0,0,0)
    }

    /**
     * The delay is converted from seconds to milliseconds (3 becomes 3000 ms) and counts from this
     * call, not from when the window appears. The window is only shown on the anchor's next layout
     * pass.
     */
    fun showTooltip(anchor: View, tooltipText: String) {
        // Auto dismiss logic
        autoDismissDelaySeconds?.let { delaySeconds ->
            Handler(Looper.getMainLooper()).postDelayed({ dismiss() }, (delaySeconds * 1000).toLong())
        }

        // Wait for layout measurement
        anchor.viewTreeObserver.addOnGlobalLayoutListener(TooltipLayoutListener(anchor, this, tooltipText))
    }

    enum class PointerGravity {
        START, END
    }

    /**
     * Holds the anchor, window and text until the anchor's layout is known, then does the
     * positioning and showing once.
     */
    class TooltipLayoutListener(
        private val anchor: View,
        private val window: DisclaimerTooltipWindow,
        private val tooltipText: String
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Calculate anchor position
            val location = IntArray(2)
            // Coordinates are relative to the anchor's window, and yPos is later passed unchanged
            // to showAtLocation.
            anchor.getLocationInWindow(location)
            val anchorRect = Rect(location[0], location[1], location[0] + anchor.width, location[1] + anchor.height)
            window.binding.tooltipLabel.text = tooltipText

            val pointerParams = window.binding.pointerDefault.layoutParams as LinearLayout.LayoutParams
            // Measuring with UNSPECIFIED gives the content's natural size, which the height and
            // width checks below depend on.
            window.contentView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // Starts at the anchor's vertical middle: a top of 400 and a height of 100 give a
            // bottom of 500 and a yPos of 450.
            var yPos = anchorRect.bottom - (anchorRect.height() / 2)

            // With less than 300 px between yPos and the display height, the tooltip moves above
            // the anchor and the flipped pointer is shown. For example, a height of 2000 and a
            // yPos of 1800 leave 200, so it flips.
            if (anchor.resources.displayMetrics.heightPixels - yPos < 300) {
                yPos = anchorRect.top - window.contentView.measuredHeight
                window.binding.pointerDefault.visibility = View.GONE
                window.binding.pointerFlipped.visibility = View.VISIBLE
            }

            // A tooltip of width 600 at anchor left 100 gets a margin of 100; at anchor left 700
            // the margin becomes a quarter of the anchor's width. Only the default pointer's
            // margin changes.
            if (window.contentView.measuredWidth > anchorRect.left) {
                pointerParams.leftMargin = 0 + anchorRect.left
            } else {
                pointerParams.leftMargin = 0 + anchor.width / 4
            }

            window.binding.pointerDefault.layoutParams = pointerParams
            // With NO_GRAVITY, x 0 places the window at the left edge, and yPos is the offset from
            // the top.
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, yPos)

            // Remove listener
            if (anchor.viewTreeObserver.isAlive) {
                // Removed after the first run so later layouts do not show the window again; the
                // isAlive check avoids calling into a dead observer, which throws.
                anchor.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }

}
