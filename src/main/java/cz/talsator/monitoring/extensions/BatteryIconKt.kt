/*
 * Picks the battery icon: charging wins over any level, otherwise the level is bucketed at 25, 50,
 * 75 and 90.
 */
package cz.talsator.monitoring.extensions

import androidx.annotation.DrawableRes
import cz.talsator.annie3.R
import cz.talsator.monitoring.messenger.models.BatteryState
import cz.talsator.monitoring.messenger.models.StatusMessageData

@DrawableRes
fun StatusMessageData.Battery.getBatteryIconRes(): Int =
    when {
        state == BatteryState.STATE_CHARGING -> R.drawable.ic_charging_battery
        level < 25 -> R.drawable.ic_dead_battery
        level < 50 -> R.drawable.ic_low_battery
        // Level 60 is not below 50 but is below 75, so it gets this icon.
        level < 75 -> R.drawable.ic_medium_battery_50
        level < 90 -> R.drawable.ic_medium_battery_75

        else -> R.drawable.ic_full_battery
    }
