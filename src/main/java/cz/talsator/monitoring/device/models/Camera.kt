/*
 * Parcelable camera description; the enums are written as their names and restored with valueOf.
 */
package cz.talsator.monitoring.device.models

import android.os.Parcel
import android.os.Parcelable

data class Camera(
    val id: String,
    val orientation: Orientation,
    val torch: Torch,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel.
        parcel.writeString(id)
        parcel.writeString(orientation.name)
        parcel.writeString(torch.name)
    }

    companion object CREATOR : Parcelable.Creator<Camera> {
        override fun createFromParcel(parcel: Parcel): Camera = Camera(
            parcel.readString()!!,
            Orientation.valueOf(parcel.readString()!!),
            Torch.valueOf(parcel.readString()!!),
        )

        override fun newArray(size: Int): Array<Camera?> = arrayOfNulls(size)
    }
}
