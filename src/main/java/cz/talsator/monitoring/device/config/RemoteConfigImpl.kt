/*
 * Reads app settings from Firebase Remote Config and parses the JSON string values with Gson into
 * typed models. fetchConfig applies a fetch interval and a bundled defaults resource, then fetches
 * and activates in the background. The getters read whatever values are active when called, so
 * calls made before activation finishes see the defaults or previously activated values. The typed
 * getters return a fixed default object when parsing throws.
 */
package cz.talsator.monitoring.device.config

import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import cz.talsator.monitoring.device.models.PlatformPurchases
import cz.talsator.monitoring.device.models.RatingConfiguration
import cz.talsator.monitoring.device.models.SkinAlert
import cz.talsator.monitoring.device.models.TrialPeriod
import java.lang.reflect.Type
import org.joda.time.DateTime
import timber.log.Timber

class RemoteConfigImpl(
    private val gson: Gson,
    private val foreignPurchasesKey: String,
    private val defaultsResId: Int,
) : DeviceConfig {
    private companion object {
        private val CONFIG_SETTINGS = remoteConfigSettings {
            // 3 × 60 × 60 = 10800 seconds, so fetches within three hours of the last one are
            // served from the cache.
            minimumFetchIntervalInSeconds = 3L * 60 * 60
        }

        private val MAP_TYPE: Type = object : TypeToken<Map<String, String>>() {}.type

        private val DEFAULT_SKIN_ALERT = SkinAlert(false, "")
        private val DEFAULT_RATING_CONFIGURATION = RatingConfiguration(1L, 5L, true, true)
        /**
         * Returned by getTrialPeriod when the remote value cannot be parsed.
         */
        private val DEFAULT_TRIAL_PERIOD = TrialPeriod(false, 1800L, 900L, 180L, false)
        private val DEFAULT_PLATFORM_PURCHASES = PlatformPurchases()

        /**
         * Only logs the outcome; success includes the current time for tracing.
         */
        private fun logFetchResult(task: Task<*>) {
            if (task.isSuccessful) {
                Timber.d("Remote config fetched: ${DateTime()}.")
            } else {
                Timber.e("Remote config fetch failed.")
            }
        }
    }

    private val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig

    private fun getRemoteString(key: String): String {
        return remoteConfig.getString(key)
    }

    private fun getStringList(key: String): List<String> {
        // Expects a JSON array of strings; a null parse result becomes an empty list.
        return gson.fromJson(getRemoteString(key), Array<String>::class.java)?.asList() ?: emptyList()
    }

    override fun fetchConfig() {
        Timber.d("Setting up remote config defaults.")
        // Settings and defaults are set before the fetch is started, so the interval applies to
        // it.
        remoteConfig.setConfigSettingsAsync(CONFIG_SETTINGS)
        remoteConfig.setDefaultsAsync(defaultsResId)

        Timber.d("Fetching remote config.")
        // Fetched values are activated in the same step; the completion is only logged, and
        // callers are not notified.
        remoteConfig.fetchAndActivate().addOnCompleteListener { logFetchResult(it) }
    }

    override fun getInAppPurchases(): List<String> {
        return getStringList("inapps")
    }

    override fun getSubscriptions(): List<String> {
        return getStringList("subscriptions")
    }

    override fun getTrialPeriod(): TrialPeriod {
        return try {
            // Any parse exception, such as malformed JSON, falls back to DEFAULT_TRIAL_PERIOD.
            gson.fromJson(remoteConfig.getString("trialPeriod"), TrialPeriod::class.java)
                .also { Timber.tag("TrialTime").e("Loaded trial period: $it") }
        } catch (e: Exception) {
            Timber.tag("TrialTime").e("Cannot load trial period")
            Timber.e("Cannot load trial period due to $e")
            DEFAULT_TRIAL_PERIOD
        }
    }

    override fun getForeignPurchases(): PlatformPurchases {
        return try {
            // The key comes from the constructor rather than a fixed name like the other getters
            // use.
            gson.fromJson(remoteConfig.getString(foreignPurchasesKey), PlatformPurchases::class.java)
        } catch (e: Exception) {
            Timber.e("Cannot load foreign platform purchases due to $e")
            DEFAULT_PLATFORM_PURCHASES
        }
    }

    override fun getRatingConfiguration(): RatingConfiguration {
        return try {
            gson.fromJson(remoteConfig.getString("ratingConfiguration"), RatingConfiguration::class.java)
        } catch (e: Exception) {
            Timber.e("Cannot load rating configuration due to $e")
            DEFAULT_RATING_CONFIGURATION
        }
    }
}
