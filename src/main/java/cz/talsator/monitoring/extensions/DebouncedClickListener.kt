/*
 * Ignores clicks that arrive sooner than a minimum interval after the last accepted one.
 */
package cz.talsator.monitoring.extensions

import android.os.SystemClock
import android.view.View

internal class DebouncedClickListener(
    private var minIntervalMillis: Int = 1000,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(view: View) {
        // A rejected tap leaves lastClickTime unchanged, so with the 1000 ms default a tap 400 ms
        // after an accepted one is dropped.
        if (SystemClock.elapsedRealtime() - lastClickTime < minIntervalMillis) return
        lastClickTime = SystemClock.elapsedRealtime()
        onSafeClick(view)
    }
}
