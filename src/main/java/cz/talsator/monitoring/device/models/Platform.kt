/*
 * Platforms a device can report. Gson maps each one to its lowercase annotated name, for example
 * WATCHOS to "watchos".
 */
package cz.talsator.monitoring.device.models

import com.google.gson.annotations.SerializedName

/**
 * Enum of available platforms
 *
 **/

enum class Platform  {
    @SerializedName("android")
    ANDROID,
    @SerializedName("ios")
    IOS,
    @SerializedName("watchos")
    WATCHOS,
    @SerializedName("tvos")
    TVOS,
    @SerializedName("macos")
    MACOS,
    @SerializedName("windows")
    WINDOWS,
    @SerializedName("web")
    WEB,
    @SerializedName("unknown")
    UNKNOWN;
}
