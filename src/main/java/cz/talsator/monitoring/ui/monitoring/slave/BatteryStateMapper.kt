package cz.talsator.monitoring.ui.monitoring.slave

import android.os.BatteryManager
import cz.talsator.monitoring.messenger.models.BatteryState
import cz.talsator.monitoring.messenger.models.ConnectivityState

/**
 * uppercase() ignores the device locale, so a name such as "wifi" maps the same way on every
 * phone.
 */
object BatteryStateMapper {

    /**
     * Maps a BatteryManager status: discharging and not charging both count as unplugged.
     */
    fun fromStatus(status: Int): BatteryState =
        when (status) {
            // Any status not listed, including BATTERY_STATUS_UNKNOWN, falls to STATE_UNKNOWN.
            BatteryManager.BATTERY_STATUS_CHARGING -> BatteryState.STATE_CHARGING
            BatteryManager.BATTERY_STATUS_FULL -> BatteryState.STATE_FULL
            BatteryManager.BATTERY_STATUS_DISCHARGING,
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> BatteryState.STATE_UNPLUGGED
            else -> BatteryState.STATE_UNKNOWN
        }

    /**
     * Maps the connection kind named by ConnectivityHelper, e.g. "lte" to STATE_LTE; an unknown
     * name gives STATE_UNKNOWN.
     */
    fun toConnectivityState(kind: String): ConnectivityState =
        ConnectivityState.values().find { it.name == "STATE_${kind.uppercase()}" } ?: ConnectivityState.STATE_UNKNOWN
}
