/*
 * Bundles the subject, extended device info, group id, user account state and server settings into
 * one Parcelable value. Nested Parcelable fields are written with writeParcelable and read back
 * with this class's class loader. The account state goes through Java serialization, and the group
 * id goes as a plain string. The read order in createFromParcel must match the write order in
 * writeToParcel field by field, or values land in the wrong constructor slots.
 */
package cz.talsator.monitoring.core.models

import android.os.Parcel
import android.os.Parcelable
import cz.talsator.monitoring.core.repositories.user.models.UserAccountState
import cz.talsator.monitoring.device.models.ExtendedDeviceInfo
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.network.models.ServersSettings

data class InitialMonitoringSettings(
    val subject: Subject,
    val extendedDeviceInfo: ExtendedDeviceInfo,
    val groupId: String,
    val userAccountState: UserAccountState,
    val serverSettings: ServersSettings
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InitialMonitoringSettings> =
            object : Parcelable.Creator<InitialMonitoringSettings> {
                override fun createFromParcel(parcel: Parcel): InitialMonitoringSettings {
                    // Each read is cast with as to a non-null type, so a null or mismatched value
                    // throws here instead of building a partial object.
                    return InitialMonitoringSettings(
                        parcel.readParcelable<Subject>(InitialMonitoringSettings::class.java.classLoader) as Subject,
                        parcel.readParcelable<ExtendedDeviceInfo>(InitialMonitoringSettings::class.java.classLoader)
                            as ExtendedDeviceInfo,
                        parcel.readString() as String,
                        parcel.readSerializable() as UserAccountState,
                        parcel.readParcelable<ServersSettings>(InitialMonitoringSettings::class.java.classLoader)
                            as ServersSettings
                    )
                }

                override fun newArray(size: Int): Array<InitialMonitoringSettings?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(subject, flags)
        dest.writeParcelable(extendedDeviceInfo, flags)
        dest.writeString(groupId)
        // Because this uses writeSerializable, UserAccountState must implement
        // java.io.Serializable, and the reader must use readSerializable at the same position.
        dest.writeSerializable(userAccountState)
        dest.writeParcelable(serverSettings, flags)
    }
}
