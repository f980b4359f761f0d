/*
 * Carries a pairing reply across Android Parcels. writeToParcel writes the device name,
 * acceptance, version and platform, and the private constructor reads them back in that same
 * order.
 */
package cz.talsator.monitoring.messenger.models

import android.os.Parcel
import android.os.Parcelable
import cz.talsator.monitoring.device.models.Platform

data class PairingResponseData(val deviceName: String, val accepted: Boolean, val version: String, val platform: Platform) :
  Parcelable {
  /**
   * Reading throws on a null string or on a platform name with no matching constant.
   */
  private constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    parcel.readInt() != 0,
    parcel.readString()!!,
    Platform.valueOf(parcel.readString()!!)
  )

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(deviceName)
    // Stored as 1 or 0, and any nonzero value reads back as true.
    parcel.writeInt(if (accepted) 1 else 0)
    parcel.writeString(version)
    parcel.writeString(platform.name)
  }

  companion object CREATOR : Parcelable.Creator<PairingResponseData> {
    override fun createFromParcel(parcel: Parcel): PairingResponseData {
      return PairingResponseData(parcel)
    }

    override fun newArray(size: Int): Array<PairingResponseData?> {
      return arrayOfNulls(size)
    }
  }
}
