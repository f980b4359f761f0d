/*
 * Pairing request details that can travel through an Android Parcel; writeToParcel and
 * createFromParcel must keep the same field order.
 */
package cz.talsator.monitoring.messenger.models

import android.os.Parcel
import android.os.Parcelable
import cz.talsator.monitoring.device.models.Platform

data class PairingRequestData(
    val deviceName: String,
    val version: String,
    val platform: Platform
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(deviceName)
    parcel.writeString(version)
    // The platform is stored by its enum name, so renaming a constant breaks reading.
    parcel.writeString(platform.name)
  }

  companion object CREATOR : Parcelable.Creator<PairingRequestData> {
    /**
     * A null string makes !! throw, and an unknown platform name makes valueOf throw.
     */
    override fun createFromParcel(parcel: Parcel): PairingRequestData =
        PairingRequestData(
            parcel.readString()!!,
            parcel.readString()!!,
            Platform.valueOf(parcel.readString()!!)
        )

    override fun newArray(size: Int): Array<PairingRequestData?> =
        arrayOfNulls(size)
  }
}
