/*
 * A percentage counter that appears on start and climbs by one every 300 ms. The Timer ticks on a
 * background thread, and each tick launches incrementProgress in MainScope to update the text.
 * finishAnimation shows 99 %, waits 300 ms, then hides the view, cancels the timer and resets the
 * counter so the next start begins again.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import viewbinding.ProgressBarWithAnimationBinding

class ProgressBarWithAnimation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val views = ProgressBarWithAnimationBinding
            .inflate(LayoutInflater.from(context), this, true)

    private var timer: Timer? = null

    private var progress = 0

    fun startAnimation() {
        views.root.visibility = View.VISIBLE
        // With an initial delay of 0, the first tick runs at once and shows "1 %".
        timer = Timer().apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    MainScope().launch {
                        incrementProgress()
                    }
                }
            }, 0, 300)
        }
    }

    fun finishAnimation() {
        MainScope().launch {
            // Setting 99 first makes incrementProgress leave the value unchanged and display "99
            // %".
            progress = 99
            incrementProgress()
            delay(300)
            views.root.visibility = View.GONE
            timer?.cancel()
            timer = null
            progress = 0
        }
    }

    /**
     * This stays true until the delayed reset inside finishAnimation clears the timer, about 300
     * ms after the call.
     */
    fun isTimerRunning() = timer != null

    private fun incrementProgress() {
        // The cap stops the counter at 99: 98 becomes 99, and 99 stays 99.
        if (progress <= 98) progress += 1
        views.progressValue.text = "$progress %"
    }

    private companion object
}
