/*
 * Sends a throwable to the logger only when its level lets errors through.
 */
package app.network

import android.util.Log
import coil.util.Logger

@PublishedApi
internal inline fun Logger.logError(tag: String, throwable: Throwable) {
    if (level <= Log.ERROR) log(tag, Log.ERROR, null, throwable)
}
