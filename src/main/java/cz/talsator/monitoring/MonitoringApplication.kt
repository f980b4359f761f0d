/*
 * Starts the process-wide services in a fixed order: logging first, then the crash screen, then
 * the Koin graph. The graph receives shared string properties and the feature modules, several of
 * which take the debug flag computed here.
 */
package cz.talsator.monitoring

import android.app.Application
import android.content.pm.ApplicationInfo
import androidx.work.Configuration
import cat.ereza.customactivityoncrash.config.CaocConfig
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.coreModule
import cz.talsator.monitoring.device.deviceModule
import cz.talsator.monitoring.device.log.Logging
import cz.talsator.monitoring.device.models.BuildType
import cz.talsator.monitoring.device.serviceModule
import cz.talsator.monitoring.messenger.messengerModule
import cz.talsator.monitoring.network.createNetworkModule
import cz.talsator.monitoring.ui.restart.RestartAppActivity
import cz.talsator.monitoring.webrtc.getWebrtcModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The app's start, named by the manifest: logging, crash recovery and Koin with the code's module functions.
 * WorkManager initialises on demand from the configuration this class provides.
 */
class MonitoringApplication : Application(), Configuration.Provider {
    /**
     * Returns an unmodified default configuration.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // and binds tighter than !=, so this reads (flags and FLAG_DEBUGGABLE) != 0. A debuggable
        // build has that bit set and gets isDebug = true; otherwise the result is 0 and isDebug is
        // false.
        val buildType = BuildType(isDebug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0, isTest = false)
        Logging.initialize(this, buildType)
        // Configured before startKoin, so a crash while the modules start opens
        // RestartAppActivity.
        CaocConfig.Builder.create().errorActivity(RestartAppActivity::class.java).apply()
        startKoin {
            androidContext(this@MonitoringApplication)
            // Other code reads these with getProperty; for example,
            // DeviceDiscoveryRepositoryDefinition reads ios_core_version. The User-Agent becomes
            // the app name followed by "/Android".
            properties(
                mapOf(
                    "default_subject_name" to getString(R.string.default_subject_name),
                    "app_name" to getString(R.string.app_name),
                    "base_topic" to BASE_TOPIC,
                    "ios_core_version" to IOS_CORE_VERSION,
                    "api_key" to API_KEY,
                    "User-Agent" to "${getString(R.string.app_name)}/Android",
                )
            )
            // The same buildType goes into the network, core, view-model and helper modules, so
            // debug behaviour is decided once here.
            modules(
                serviceModule,
                deviceModule(R.xml.remote_config_defaults, FOREIGN_PURCHASES_KEY),
                createNetworkModule(buildType),
                messengerModule,
                getWebrtcModule(),
                coreModule(buildType),
                viewModelsModule(buildType),
                helpersModule(buildType),
            )
        }
    }

    /**
     * Private, so these values reach other code only through the Koin properties and deviceModule.
     */
    private companion object {
        const val BASE_TOPIC = "annie3"
        const val IOS_CORE_VERSION = "1"
        const val API_KEY = "android"
        const val FOREIGN_PURCHASES_KEY = "platformPurchases"
    }
}
