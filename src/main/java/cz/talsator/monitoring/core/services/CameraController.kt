package cz.talsator.monitoring.core.services

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.format.DateUtils
import androidx.lifecycle.MutableLiveData

/**
 * Counts the time since the subject's state last changed (refresh) and writes it, as "MM:SS" or
 * "H:MM:SS", into [elapsedTime] once a second between startController and destroyController.
 */
class CameraController(private val elapsedTime: MutableLiveData<String>) {
    private val handler = Handler(Looper.getMainLooper())
    @Volatile
    private var since = SystemClock.elapsedRealtime()
    private val tick = object : Runnable {
        override fun run() {
            elapsedTime.value = DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - since) / 1000)
            handler.postDelayed(this, 1000)
        }
    }

    fun refresh() {
        since = SystemClock.elapsedRealtime()
    }

    fun startController() {
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    fun destroyController() = handler.removeCallbacks(tick)
}
