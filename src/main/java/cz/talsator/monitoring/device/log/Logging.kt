/*
 * Sets up logging at startup. It initializes Firebase, then plants one Timber tree according to
 * the build type. Debug and test builds log to the console and enable Stetho with Crashlytics
 * collection off; release builds forward logs to Crashlytics.
 */
package cz.talsator.monitoring.device.log

import android.content.Context
import android.util.Log
import com.facebook.stetho.Stetho
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.talsator.monitoring.device.models.BuildType
import timber.log.Timber

object Logging {
    /** Timber logging tree that records Crashlytics logs and exceptions.*/
    class CrashlyticsTree(private val crashlytics: FirebaseCrashlytics) : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Every message, at any priority, goes to the Crashlytics log; only error-level calls
            // that carry a throwable are recorded as exceptions.
            crashlytics.log(message)
            if (priority == Log.ERROR && t != null) {
                crashlytics.recordException(t)
            }
        }
    }

    /** Initializes Firebase and plants corresponding [Timber.Tree] depending on the app is debug/test or release. */
    fun initialize(context: Context, buildType: BuildType) {
        // Firebase must be initialized before the Crashlytics instance is fetched.
        FirebaseApp.initializeApp(context)
        val crashlytics = FirebaseCrashlytics.getInstance()

        // BuildType makes exactly one of debug, test or release true, so one branch always runs;
        // calling initialize again plants another tree.
        if (buildType.isDebugOrTest) {
            Timber.plant(Timber.DebugTree())
            Stetho.initializeWithDefaults(context)
            crashlytics.setCrashlyticsCollectionEnabled(false)
        } else if (buildType.isRelease) {
            Timber.plant(CrashlyticsTree(crashlytics))
            crashlytics.setCrashlyticsCollectionEnabled(true)
        }
    }
}
