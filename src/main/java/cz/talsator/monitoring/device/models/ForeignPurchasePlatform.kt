/*
 * Lists the platforms a foreign purchase can come from.
 */
package cz.talsator.monitoring.device.models

enum class ForeignPurchasePlatform {
    PLATFORM_IOS,
    PLATFORM_ANDROID,
    PLATFORM_WINDOWS,
    PLATFORM_WEB,
    PLATFORM_PAYPAL,
    PLATFORM_IOS_LOCAL
}
