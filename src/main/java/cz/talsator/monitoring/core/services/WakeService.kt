/*
 * Runs as a service that, on creation, asks the user to exempt the app from battery optimizations
 * when it is not already exempt. If the app-specific request screen is missing, it falls back to
 * the general optimization settings list. It then acquires a partial wake lock and a
 * high-performance Wi-Fi lock. Both locks stay held until onDestroy releases them. The power and
 * Wi-Fi managers come from Koin and are resolved on first use in onCreate.
 */
package cz.talsator.monitoring.core.services

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.provider.Settings
import androidx.lifecycle.LifecycleService
import cz.talsator.annie3.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Service that holds a wake lock and a Wi-Fi lock while running.
 */
abstract class WakeService : LifecycleService(), KoinComponent {


    // Wake lock used to keep the app running in the background.
    private var wakeLock: PowerManager.WakeLock? = null

    private var wifiLock: WifiManager.WifiLock? = null

    /**
     * Becomes true only when one of the two settings screens was actually started.
     */
    private var batteryOptimizationRequested = false

    // Lazy property for WifiManager service.
    private val wifiManagerLazy = inject<WifiManager>()

    // Lazy property for PowerManager service.
    private val powerManagerLazy = inject<PowerManager>()

    /**
     * Reading this resolves the Koin injection; the first read happens in onCreate.
     */
    private val wifiManager
        get() = wifiManagerLazy.value
    private val powerManager
        get() = powerManagerLazy.value

    override fun onCreate() {
        super.onCreate()
        Timber.d("Wake Service: onCreate()")
        // Prompts only when the app is not yet exempt, so an exempt app never sees a settings
        // screen.
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            try {
                // The "package:" URI names this app, so the dialog asks about it directly.
                startActivity(
                    batteryOptimizationRequestIntent
                        .setData(Uri.parse("package:$packageName"))
                )
                batteryOptimizationRequested = true
            }
            catch (exception: ActivityNotFoundException) {
                Timber.e(exception)
                // The general screen lists all apps; false means neither screen could be opened.
                batteryOptimizationRequested = try {
                    startActivity(batteryOptimizationSettingsIntent)
                    true
                }
                catch (exception: ActivityNotFoundException) {
                    Timber.e(exception)
                    false
                }
            }
        }
        // A partial wake lock keeps the CPU running while the screen is off; the app name is the
        // lock's tag.
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK, getString(R.string.app_name)
        ).apply {
            // Not reference counted, so the single release in onDestroy frees it no matter how
            // often it was acquired.
            setReferenceCounted(false)
            // The wake lock has no timeout and is held until onDestroy releases it.
            acquire()
        }

        wifiLock = wifiManager.createWifiLock(
            WifiManager.WIFI_MODE_FULL_HIGH_PERF, getString(R.string.app_name)
        ).apply {
            setReferenceCounted(false)
            acquire()
        }
    }

    override fun onDestroy() {
        Timber.d("Wake Service: onDestroy()")
        // Safe calls let onDestroy run even if onCreate never created the locks; nulling them
        // prevents a second release.
        wifiLock?.release()
        wifiLock = null
        wakeLock?.release()
        wakeLock = null
        super.onDestroy()
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because these activities are started from a service
     * context, not an activity.
     */
    private companion object {
        // Link to a battery optimization request settings.
        @SuppressLint("BatteryLife")
        val batteryOptimizationRequestIntent = Intent(
            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Link to general battery optimization settings.
        val batteryOptimizationSettingsIntent = Intent(
            Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
        ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
