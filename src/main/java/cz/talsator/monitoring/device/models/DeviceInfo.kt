/*
 * Sends a device's model, name and capabilities through Android Parcels. writeToParcel writes the
 * model, then the name, then passes the same parcel to the capabilities, and CREATOR reads them
 * back in that exact order, so the two sides must change together.
 */
package cz.talsator.monitoring.device.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Model, name and capabilities of a device.
 *
 **/

@Keep
data class DeviceInfo(
        val model: String,
        val name: String,
        val capabilities: Capabilities
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceInfo> = object : Parcelable.Creator<DeviceInfo> {
            override fun createFromParcel(parcel: Parcel): DeviceInfo {
                // A null string in the parcel makes the !! throw rather than build a partial
                // object.
                return DeviceInfo(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        Capabilities.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<DeviceInfo?> {
                return arrayOfNulls(size)
            }
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(model)
        out.writeString(name)
        capabilities.writeToParcel(out, flags)
    }

}
