/*
 * Wraps Firebase Analytics. Construction turns collection on only for release builds, and
 * initialises Firebase first in that case. logEvent then sends a named event carrying at most one
 * VALUE parameter, taken from its optional data.
 */
package app.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize
import cz.talsator.monitoring.device.models.BuildType
import timber.log.Timber

internal class AnalyticsTracker(
    context: Context,
    buildType: BuildType
) {
    init {
        val anaEnabled = buildType.isRelease
        Timber.d("Enabling Firebase analytics: $anaEnabled")
        // Firebase is initialised only when collection is on, but collection is still switched off
        // explicitly for every other build type.
        if (anaEnabled) {
            Firebase.initialize(context)
        }
        Firebase.analytics.setAnalyticsCollectionEnabled(anaEnabled)
    }

    fun logEvent(name: String, data: Any? = null) {
        Timber.d("Logging event $name - $data")
        Firebase.analytics.logEvent(name) {
            // Only null, Boolean, String and Double are handled. A Boolean is sent as a Long, so
            // true becomes 1. Any other type, for example an Int, only logs an error, and the
            // event goes out without a parameter.
            when (data) {
                null -> { }
                is Boolean -> param(FirebaseAnalytics.Param.VALUE, if (data) 1L else 0L)
                is String -> param(FirebaseAnalytics.Param.VALUE, data)
                is Double -> param(FirebaseAnalytics.Param.VALUE, data)
                else -> {
                    Timber.e("Unsupported analytics data type!")
                }
            }
        }
    }
}
