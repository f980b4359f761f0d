/*
 * Holds server connection settings and lets Android pass them through a Parcel. The private Parcel
 * constructor must read the fields in exactly the order that writeToParcel writes them.
 */
package cz.talsator.monitoring.device.models

import android.os.Parcel
import android.os.Parcelable

data class Server(
    val hostname: String,
    val port: Int,
    val sslPort: Int?,
    val user: String,
    val password: String,
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Server> {
            override fun createFromParcel(parcel: Parcel): Server {
                return Server(parcel)
            }

            override fun newArray(size: Int): Array<Server?> = arrayOfNulls(size)
        }
    }

    /**
     * The !! checks throw if a string slot reads back null. writeToParcel fills these slots from
     * non-null fields.
     */
    private constructor(`in`: Parcel) : this(
        hostname = `in`.readString()!!,
        port = `in`.readInt(),
        // A presence flag precedes the optional SSL port
        sslPort = `in`.readInt().let { hasSslPort ->
            if (hasSslPort == 0) null else `in`.readInt()
        },
        user = `in`.readString()!!,
        password = `in`.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(hostname)
        dest.writeInt(port)
        // A 443 SSL port is written as 1 then 443, and a null port as a single 0, so the reader
        // knows whether to read another int.
        dest.writeInt(sslPort?.let { 1 } ?: 0)
        sslPort?.let { value ->
            dest.writeInt(value)
        }
        dest.writeString(user)
        dest.writeString(password)
    }
}
