package cz.talsator.monitoring.device.log

import android.util.Log
import i0.k_2
import timber.log.Timber

/**
 * Logger that forwards log messages to Timber, prefixing each message with its tag.
 */
class CoilTimberLogger : k_2 {

    /**
     * Starts at VERBOSE and nothing here changes it, so every priority passes through.
     */
    private var level = Log.VERBOSE

    override fun a(): Int = level

    override fun b(tag: String, priority: Int, message: String?, throwable: Throwable?) {
        // A null message is written as the text "null" after the tag.
        Timber.log(priority, throwable, "$tag: $message")
    }
}
