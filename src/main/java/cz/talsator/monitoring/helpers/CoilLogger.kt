package cz.talsator.monitoring.helpers

import android.util.Log
import k0.i_2
import timber.log.Timber

class CoilLogger : i_2 {
    private var priority = Log.VERBOSE

    /**
     * Reporting VERBOSE lets every message through to Timber, which applies its own filtering.
     */
    override fun a() = priority

    override fun b(tag: String, priority: Int, message: String?, throwable: Throwable?) {
        Timber.log(priority, throwable, "$tag: $message")
    }
}
