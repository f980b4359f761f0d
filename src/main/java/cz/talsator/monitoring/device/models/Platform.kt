package cz.talsator.monitoring.device.models

import s3.c_2

/**
 * Enum of available platforms
 *
 **/

enum class Platform  {
    /**
     * Serialized names are lowercase; UNKNOWN is the named fallback value.
     */
    @c_2("android")
    ANDROID,
    @c_2("ios")
    IOS,
    @c_2("watchos")
    WATCHOS,
    @c_2("tvos")
    TVOS,
    @c_2("macos")
    MACOS,
    @c_2("windows")
    WINDOWS,
    @c_2("web")
    WEB,
    @c_2("unknown")
    UNKNOWN;
}
