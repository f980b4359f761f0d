/*
 * Routes Coil's log calls into Timber, with the tag folded into the message text.
 */
package cz.talsator.monitoring.helpers

import android.util.Log
import coil.util.Logger
import timber.log.Timber

class CoilLogger : Logger {

    override var level = Log.VERBOSE

    override fun log(tag: String, priority: Int, message: String?, throwable: Throwable?) {
        Timber.log(priority, throwable, "$tag: $message")
    }
}
