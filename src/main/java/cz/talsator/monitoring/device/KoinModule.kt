/*
 * Declares the app's Koin dependency graph. serviceModule exposes Android system services as
 * singletons looked up through a Context resolved from the graph. deviceModule, built from
 * caller-supplied arguments, registers a shared Gson instance plus the billing, device-info,
 * remote-config and storage implementations behind their interfaces. Each single is created lazily
 * on first request, and its get() calls are resolved from whatever modules are loaded together
 * with it.
 */
package cz.talsator.monitoring.device

import android.app.NotificationManager
import android.content.ClipboardManager
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import billing.BillingClient2
import billing.BillingManager
import com.google.gson.GsonBuilder
import cz.talsator.monitoring.device.adapters.DateTimeAdapter
import cz.talsator.monitoring.device.adapters.NullableTypeAdapterFactory
import cz.talsator.monitoring.device.config.DeviceConfig
import cz.talsator.monitoring.device.config.RemoteConfigImpl
import cz.talsator.monitoring.device.device.DeviceImpl
import cz.talsator.monitoring.device.device.DeviceInfoProvider
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.device.storage.StorageImpl
import org.joda.time.DateTime
import org.koin.dsl.module

/**
 * Every entry resolves a Context with get(), so a Context must be registered in the same Koin
 * application before any of these services is first requested.
 */
val serviceModule = module {
    single { ContextCompat.getSystemService(get(), CameraManager::class.java) }
    single { ContextCompat.getSystemService(get(), InputMethodManager::class.java) }
    single { ContextCompat.getSystemService(get(), NsdManager::class.java) }
    single { ContextCompat.getSystemService(get(), WifiManager::class.java) }
    single { ContextCompat.getSystemService(get(), AudioManager::class.java) }
    single { ContextCompat.getSystemService(get(), ConnectivityManager::class.java) }
    single { ContextCompat.getSystemService(get(), PowerManager::class.java) }
    single { ContextCompat.getSystemService(get(), NotificationManager::class.java) }
    single { ContextCompat.getSystemService(get(), TelephonyManager::class.java) }
    single { ContextCompat.getSystemService(get(), ClipboardManager::class.java) }
}

/**
 * Each call builds a new module that captures these two arguments for the RemoteConfigImpl
 * definition below.
 */
fun deviceModule(defaultsResId: Int, foreignPurchasesKey: String) = module {

    // One Gson is shared app-wide: DateTimeAdapter handles joda DateTime fields, and the
    // NullableTypeAdapterFactory is consulted for other types.
    single { GsonBuilder().registerTypeAdapter(DateTime::class.java, DateTimeAdapter()).registerTypeAdapterFactory(NullableTypeAdapterFactory()).create() }

    single<BillingClient2> { BillingManager(get()) }

    single<DeviceInfoProvider> { DeviceImpl(get()) }

    // The config is bound as DeviceConfig, so consumers never depend on RemoteConfigImpl directly.
    single<DeviceConfig> { RemoteConfigImpl(get(), foreignPurchasesKey, defaultsResId) }

    single<DeviceStorage> { StorageImpl(get()) }
}
