package cz.talsator.monitoring.device.models

import androidx.annotation.Keep

/**
 * Purchase platform
 *
 */
@Keep
enum class ProductPlatform { PLATFORM_IOS, PLATFORM_ANDROID, PLATFORM_WINDOWS, PLATFORM_WEB, PLATFORM_PAYPAL, PLATFORM_IOS_LOCAL}
