/*
 * Describes a subject by id, name, avatar type, activity flag, optional custom avatar URL and two
 * private strings, and passes it between components as a Parcelable. Fields are written in
 * declaration order, and createFromParcel reads them back by position in that same order.
 */
package cz.talsator.monitoring.core.models

import android.os.Parcel
import android.os.Parcelable
import cz.talsator.monitoring.device.models.AvatarType
import java.io.Serializable

data class SubjectWithState(
    val id: String = "",
    val name: String = "",
    val avatarType: AvatarType = AvatarType.DEFAULT_1,
    var active: Boolean = false,
    val customAvatarUrl: String? = null,
    private var snapshotUrl: String = "",
    private var slaveDeviceName: String = ""
) : Parcelable, Serializable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubjectWithState> = object : Parcelable.Creator<SubjectWithState> {
            override fun createFromParcel(parcel: Parcel): SubjectWithState {
                return SubjectWithState(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    AvatarType.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<SubjectWithState?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(avatarType.name)
        dest.writeInt(if (active) 1 else 0)
        dest.writeString(customAvatarUrl)
        dest.writeString(snapshotUrl)
        dest.writeString(slaveDeviceName)
    }
}
