// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): only the members the app calls.
// Nothing is recorded or sent.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {}

    fun log(message: String) {}

    fun recordException(throwable: Throwable) {}

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic fun getInstance() = instance
    }
}
