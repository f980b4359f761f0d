/*
 * Describes a subject with an id, a mutable name and an avatar type. With its defaults it is an
 * empty subject. It is Parcelable through an ordered string round trip and is also Serializable.
 */
package cz.talsator.monitoring.device.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Subject(
    val id: String = "",
    var name: String = "",
    val avatarType: AvatarType = AvatarType.DEFAULT_1
) : Parcelable, Serializable {

    /**
     * Reads id, name and avatar name in write order. valueOf throws IllegalArgumentException if
     * the stored name matches no AvatarType constant.
     */
    private constructor(parcel: Parcel) : this(
        id = parcel.readString()!!,
        name = parcel.readString()!!,
        avatarType = AvatarType.valueOf(parcel.readString()!!)
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(avatarType.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Subject> = object : Parcelable.Creator<Subject> {
            override fun createFromParcel(parcel: Parcel): Subject {
                return Subject(parcel)
            }

            override fun newArray(size: Int): Array<Subject?> {
                return arrayOfNulls(size)
            }
        }
    }
}
