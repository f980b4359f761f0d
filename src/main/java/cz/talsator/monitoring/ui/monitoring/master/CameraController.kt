/*
 * Keeps an elapsed-time label running. A tick on the main thread reposts itself and writes the
 * time since the last refresh into the given LiveData until destroyController is called.
 */
package cz.talsator.monitoring.ui.monitoring.master

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import cz.talsator.monitoring.helpers.TimeHelper

/**
 * Publishes, once a second, the time since the monitored unit last changed its state (refresh),
 * formatted as HH:mm:ss.
 */
class CameraController(private val activeTime: MutableLiveData<String>) {

    /**
     * The main looper runs the tick on the main thread, where LiveData.value may be set.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var since = SystemClock.elapsedRealtime()

    private val tick = object : Runnable {
        override fun run() {
            activeTime.value = TimeHelper.formatTime(SystemClock.elapsedRealtime() - since)
            handler.postDelayed(this, 1000)
        }
    }

    fun startController() {
        refresh()
        // Removing the tick first means a repeated start leaves one tick chain, not two.
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    fun refresh() {
        since = SystemClock.elapsedRealtime()
    }

    fun destroyController() {
        handler.removeCallbacks(tick)
    }
}
