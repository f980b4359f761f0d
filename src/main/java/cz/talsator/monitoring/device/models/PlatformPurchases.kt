/*
 * Groups purchases by the store they came from, with each group empty by default. ofPlatform picks
 * the group that matches a product platform.
 */
package cz.talsator.monitoring.device.models

import androidx.annotation.Keep

@Keep
data class PlatformPurchases(
        val ios: Set<PurchasePlatform> = emptySet(),
        val web: Set<PurchasePlatform> = emptySet(),
        val android: Set<PurchasePlatform> = emptySet(),
        val paypal: Set<PurchasePlatform> = emptySet()
) {
    public fun ofPlatform(productPlatform: ProductPlatform): Set<PurchasePlatform> {
        return when (productPlatform) {
            // Both iOS variants share the ios set, and PLATFORM_WINDOWS falls to else, which
            // returns an empty set.
            ProductPlatform.PLATFORM_IOS,
            ProductPlatform.PLATFORM_IOS_LOCAL -> ios
            ProductPlatform.PLATFORM_ANDROID -> android
            ProductPlatform.PLATFORM_WEB -> web
            ProductPlatform.PLATFORM_PAYPAL -> paypal
            else -> emptySet()
        }
    }
}
