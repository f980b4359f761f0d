/*
 * Holds one MQTT server plus STUN and TURN server lists and lets them travel through an Android
 * Parcel. writeToParcel writes the MQTT server, then each list as its size followed by its items.
 * createFromParcel reads the values back in exactly that order, so the two methods must always
 * change together.
 */
package cz.talsator.monitoring.network.models

import android.os.Parcel
import android.os.Parcelable
import cz.talsator.monitoring.device.models.Server

data class ServersSettings(
        val mqttServer: Server,
        val stunServers: List<Server>,
        val turnServers: List<Server>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(mqttServer, flags)
        // The count tells the reader how many entries belong to the STUN list before the TURN
        // count starts; for example, two STUN servers write 2 and then two parcelables.
        parcel.writeInt(stunServers.size)
        stunServers.forEach { parcel.writeParcelable(it, flags) }
        parcel.writeInt(turnServers.size)
        turnServers.forEach { parcel.writeParcelable(it, flags) }
    }

    /**
     * Zero means the parcel carries no special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServersSettings> {
        override fun createFromParcel(parcel: Parcel): ServersSettings {
            return ServersSettings(
                    parcel.readParcelable<Server>(ServersSettings::class.java.classLoader) as Server,
                    mutableListOf<Server>().apply {
                        // This first count read matches the STUN size written first in
                        // writeToParcel.
                        val size = parcel.readInt()
                        repeat(size) {
                            add(parcel.readParcelable<Server>(ServersSettings::class.java.classLoader) as Server)
                        }
                    },
                    mutableListOf<Server>().apply {
                        val size = parcel.readInt()
                        repeat(size) {
                            add(parcel.readParcelable<Server>(ServersSettings::class.java.classLoader) as Server)
                        }
                    }
            )
        }

        override fun newArray(size: Int): Array<ServersSettings?> {
            return arrayOfNulls(size)
        }
    }
}
