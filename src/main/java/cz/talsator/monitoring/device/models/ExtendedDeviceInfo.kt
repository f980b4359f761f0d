/*
 * Pairs a device id with its DeviceInfo for passing through Parcels. The id string is written
 * first and the nested DeviceInfo follows in the same parcel, so CREATOR must read the id before
 * it hands off to DeviceInfo.CREATOR.
 */
package cz.talsator.monitoring.device.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ExtendedDeviceInfo(

        val deviceId: String,
        val deviceInfo: DeviceInfo
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExtendedDeviceInfo> = object : Parcelable.Creator<ExtendedDeviceInfo> {
            override fun createFromParcel(parcel: Parcel): ExtendedDeviceInfo {
                // The reading order mirrors writeToParcel, and a missing id string throws at the
                // !!.
                return ExtendedDeviceInfo(
                        parcel.readString()!!,
                        DeviceInfo.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<ExtendedDeviceInfo?> {
                return arrayOfNulls(size)
            }
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(deviceId)
        deviceInfo.writeToParcel(out, flags)
    }

}
