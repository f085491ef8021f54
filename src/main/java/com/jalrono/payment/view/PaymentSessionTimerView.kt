package com.jalrono.payment.view

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.utils.ThemeUtils
import com.jalrono.payment.models.PaymentSession
import config.RemoteConfig
import databinding.LayoutPaymentSessionTimerBinding
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Shows an mm:ss countdown to the session's expiry and notifies the callback when it ends.
 */
class PaymentSessionTimerView(context: Context, private val session: PaymentSession) :
    FrameLayout(context) {

    private val binding: LayoutPaymentSessionTimerBinding

    private var countDownTimer: SessionCountDownTimer? = null

    /**
     * Set on every tick to the whole seconds left, truncated down.
     */
    var secondsRemaining: Long = 0
        private set

    var callback: TimerCallback? = null

    init {
        binding = LayoutPaymentSessionTimerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private val defaultTimerTextColors = binding.timerText.textColors
    private val defaultTimerTitleColors = binding.timerTitle.textColors
    private val defaultTimerSubtitleColors = binding.timerSubtitle.textColors

     /**
      * Safe to call again. Any running timer is cancelled first, so two timers never update the
      * view at once.
      */
     fun startTimer() {
        // Cancel an existing countdown timer instance
        countDownTimer?.cancel()

        //Fetch current session's time remaining
        val remaining = session.expiryTime.time - session.currentTime.time
        // Remaining time below this many seconds shows warning colours. The default of 180 means
        // under three minutes.
        val warningInterval =
            RemoteConfig.getInstance().getLong("trainBookingTimerWarningIntervalInSecs", 180)
        // One tick per second, which matches the seconds shown.
        val countdownInterval = TimeUnit.SECONDS.toMillis(1)

        // Set up the countdown timer and start
        countDownTimer =
            SessionCountDownTimer(remaining, this, warningInterval, countdownInterval)
        // Remaining time comes from the session's own currentTime, not the device clock. A zero or
        // negative value makes CountDownTimer call onFinish at once.
        countDownTimer?.start()
        val timerDefaultBgColor = ThemeUtils.resolveColor(
            context, R.attr.payment_booking_timer_default_bg,
            R.color.payment_booking_timer_default_bg
        )
        // Restores the default background and text colours in case a previous run had switched
        // them to the warning colours.
        binding.timerContainer.setBackgroundColor(timerDefaultBgColor)
        binding.timerText.setTextColor(defaultTimerTextColors)
        binding.timerTitle.setTextColor(defaultTimerTitleColors)
        binding.timerSubtitle.setTextColor(defaultTimerSubtitleColors)
        binding.timerContainer.visibility = View.VISIBLE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops ticking after detach so the timer no longer updates a view that has left the
        // window.
        countDownTimer?.cancel()
    }

    /**
     * Subclass of CountDownTimer to display appropriate text depending on the remaining time.
     *
     * @param millisInFuture      How much time to set up the timer for
     * @param view                The timer view to update
     * @param warningIntervalSecs Remaining seconds below which the warning colors are shown
     * @param countdownInterval   The interval of the timer
     */
    private class SessionCountDownTimer(
        millisInFuture: Long,
        private val view: PaymentSessionTimerView,
        private val warningIntervalSecs: Long,
        countdownInterval: Long
    ) : CountDownTimer(millisInFuture, countdownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            view.secondsRemaining = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
            //Display warning background and text when time is almost up
            if (warningIntervalSecs > view.secondsRemaining) {
                // The comparison is strict. With 180, the warning starts once 179 whole seconds or
                // fewer remain. The colours are resolved again on every tick after that.
                val timerWarningBgColor = ThemeUtils.resolveColor(
                    view.context, R.attr.payment_booking_timer_warning_bg,
                    R.color.payment_booking_timer_warning_bg
                )
                view.binding.timerContainer.setBackgroundColor(timerWarningBgColor)
                val timerWarningColor = ThemeUtils.resolveColor(
                    view.context, R.attr.booking_timer_text_color,
                    R.color.booking_timer_text_color
                )
                view.binding.timerText.setTextColor(timerWarningColor)
                view.binding.timerTitle.setTextColor(timerWarningColor)
                view.binding.timerSubtitle.setTextColor(timerWarningColor)
            }

            //Set the time text to display
            val minutes = String.format(
                Locale.getDefault(),
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                view.secondsRemaining - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(
                        millisUntilFinished
                    )
                )
            )
            // Example: 125,400 ms left gives 2 minutes and 125 − 120 = 5 seconds, shown as
            // "02:05".
            view.binding.timerText.text = minutes
        }

        override fun onFinish() {
            // Runs once when the countdown ends. Nothing happens if no callback is set.
            view.callback?.onTimerFinished()
        }
    }

    /**
     * Lets the host react when the payment session time runs out.
     */
    interface TimerCallback {
        fun onTimerFinished()
    }
}
