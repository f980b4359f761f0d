/*
 * Carries a monitor's audio threshold and notification settings across a Parcel, with value
 * equality. writeToParcel writes the byte and then the nested parcelable, and CREATOR reads them
 * back in the same order, so the two must change together.
 */
package cz.talsator.monitoring.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import cz.talsator.monitoring.core.models.MonitorNotificationsSettings

/**
 * Parcelable audio threshold and notification settings of a monitor.
 */
@SuppressLint("ParcelCreator")
class MonitorSettings(
    private val audioThreshold: Byte,
    private val monitorNotifications: MonitorNotificationsSettings
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeByte(audioThreshold)
        // The nested settings must be a Parcelable, and createFromParcel asserts it is non-null
        // when read back.
        out.writeParcelable(monitorNotifications, flags)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MonitorSettings) return false

        if (audioThreshold != other.audioThreshold) return false
        if (monitorNotifications != other.monitorNotifications) return false

        return true
    }

    override fun hashCode(): Int {
        var result = audioThreshold.hashCode()
        // Combines both fields as equals does, so equal settings hash equally.
        result = 31 * result + monitorNotifications.hashCode()
        return result
    }

    override fun toString(): String {
        return "MonitorSettings(audioThreshold=$audioThreshold, monitorNotifications=$monitorNotifications)"
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MonitorSettings> {
            override fun createFromParcel(parcel: Parcel) = MonitorSettings(
                parcel.readByte(),
                parcel.readParcelable<MonitorNotificationsSettings>(MonitorSettings::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<MonitorSettings>(size)
        }
    }
}
