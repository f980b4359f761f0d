package cz.talsator.monitoring.device.config

import cz.talsator.monitoring.device.models.PlatformPurchases
import cz.talsator.monitoring.device.models.RatingConfiguration
import cz.talsator.monitoring.device.models.TrialPeriod

/**
 * Remotely set configuration: product ids, trial period, foreign purchases and rating rules;
 * implemented by [RemoteConfigImpl].
 */
interface DeviceConfig {
    fun fetchConfig()
    /**
     * One-off purchases and subscriptions are separate id lists.
     */
    fun getInAppPurchases(): List<String>
    fun getSubscriptions(): List<String>
    fun getTrialPeriod(): TrialPeriod
    /**
     * Purchases made on other platforms are kept apart from the store ones.
     */
    fun getForeignPurchases(): PlatformPurchases
    fun getRatingConfiguration(): RatingConfiguration
}
