/*
 * Parcelable summary of device capabilities, plus a helper that flips camera orientation.
 */
package cz.talsator.monitoring.device.models

import android.os.Parcel
import android.os.Parcelable

data class Capabilities(
    val cameras: List<Camera>,
    val codecs: Set<String>,
    val isMotionDetectionSupported: Boolean,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each collection is written with its size first, so the reader knows how many entries
        // follow.
        parcel.writeInt(cameras.size)
        // Cameras are written inline and read back with Camera.CREATOR in the same order.
        cameras.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(codecs.size)
        codecs.forEach { parcel.writeString(it) }
        // The boolean is stored as 1 or 0; reading treats any non-zero value as true.
        parcel.writeInt(if (isMotionDetectionSupported) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Capabilities> {
        override fun createFromParcel(parcel: Parcel): Capabilities = Capabilities(
            mutableListOf<Camera>().also {
                repeat(parcel.readInt()) { _ -> it.add(Camera.CREATOR.createFromParcel(parcel)) }
            },
            mutableSetOf<String>().also {
                // Codecs go into a set, so repeated names collapse into one entry.
                repeat(parcel.readInt()) { _ -> it.add(parcel.readString()!!) }
            },
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<Capabilities?> = arrayOfNulls(size)
    }
}

/**
 * OTHER maps to BACK, so toggling never returns OTHER; OTHER → BACK → FRONT.
 */
fun Orientation.toggled() = when (this) {
    Orientation.FRONT -> Orientation.BACK
    Orientation.BACK -> Orientation.FRONT
    Orientation.OTHER -> Orientation.BACK
}
