// Stand-in for Firebase Analytics (com.google.firebase.analytics and its ktx): only the members the app
// calls. Nothing is collected or sent.
package com.google.firebase.analytics

import android.os.Bundle

class FirebaseAnalytics private constructor() {
    fun setAnalyticsCollectionEnabled(enabled: Boolean) {}

    fun logEvent(name: String, params: Bundle?) {}

    object Param {
        const val VALUE = "value"
    }

    companion object {
        internal val instance = FirebaseAnalytics()
    }
}
