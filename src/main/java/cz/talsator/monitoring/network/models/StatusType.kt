/*
 * Status event kinds; Gson writes each one by its constant name except SLAVE_DISCONNECTED.
 */
package cz.talsator.monitoring.network.models

import com.google.gson.annotations.SerializedName

enum class StatusType {
    NOISE_LEVEL_EXCEEDED,
    MOTION_DETECTED,
    LOW_BATTERY_LEVEL,
    CHARGER_REQUIRED,
    DEVICE_SOUNDS_ENABLED,
    /**
     * Sent as MONITORING_ENDED_BY_CHILD_DEVICE, so renaming the constant leaves the wire value
     * unchanged.
     */
    @SerializedName("MONITORING_ENDED_BY_CHILD_DEVICE")
    SLAVE_DISCONNECTED
}
