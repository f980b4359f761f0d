/*
 * Holds six on/off notification switches, all true by default, which can be changed in place and
 * passed between components as a Parcelable. Each switch is written as an int, 1 for true and 0
 * for false, in declaration order. createFromParcel reads them back by position in that same
 * order, so the two lists must stay aligned.
 */
package cz.talsator.monitoring.core.models

import android.os.Parcel
import android.os.Parcelable

data class MonitorNotificationsSettings(
    var unpluggedFromBatteryCharging: Boolean = true,
    var batteryLowLevel: Boolean = true,
    var slaveDisconnect: Boolean = true,
    var slaveAwake: Boolean = true,
    var mobileDataWarning: Boolean = true,
    var motionDetected: Boolean = true
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MonitorNotificationsSettings> =
            object : Parcelable.Creator<MonitorNotificationsSettings> {
                override fun createFromParcel(parcel: Parcel): MonitorNotificationsSettings {
                    // Arguments are positional and every slot is an int. Swapping two lines here
                    // therefore swaps two settings silently instead of failing.
                    return MonitorNotificationsSettings(
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<MonitorNotificationsSettings?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (unpluggedFromBatteryCharging) 1 else 0)
        dest.writeInt(if (batteryLowLevel) 1 else 0)
        dest.writeInt(if (slaveDisconnect) 1 else 0)
        dest.writeInt(if (slaveAwake) 1 else 0)
        dest.writeInt(if (mobileDataWarning) 1 else 0)
        dest.writeInt(if (motionDetected) 1 else 0)
    }
}
