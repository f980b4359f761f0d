/*
 * Describes a device by id, name, type and platform, with an activity flag and an own-device flag,
 * and passes it between Android components through a hand-written Parcelable. writeToParcel and
 * createFromParcel must stay in lockstep. The reader takes values back in exactly the order the
 * writer stored them, so changing a field on one side alone shifts every later value.
 */
package cz.talsator.monitoring.core.models

import android.os.Parcel
import android.os.Parcelable
import cz.talsator.monitoring.device.models.Platform
import java.io.Serializable

data class DeviceWithState(
    val deviceId: String = "",
    val deviceName: String = "",
    val deviceType: String = "",
    val platform: Platform = Platform.ANDROID,
    var active: Boolean = false,
    val isMyDevice: Boolean = false
) : Parcelable, Serializable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceWithState> = object : Parcelable.Creator<DeviceWithState> {
            override fun createFromParcel(parcel: Parcel): DeviceWithState {
                // Booleans travel as ints, so any nonzero int reads back as true. The !! calls
                // throw if a string slot comes back null.
                return DeviceWithState(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    Platform.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<DeviceWithState?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceId)
        dest.writeString(deviceName)
        dest.writeString(deviceType)
        // The platform travels by its constant name and is rebuilt with valueOf, which throws if
        // the name matches no Platform constant.
        dest.writeString(platform.name)
        dest.writeInt(if (active) 1 else 0)
        dest.writeInt(if (isMyDevice) 1 else 0)
    }
}
