package cz.talsator.monitoring.device.models

import com.google.gson.annotations.SerializedName

/**
 * The role of the device.
 *
 * Values: master,slave,undefined,any
 */
enum class DeviceRole {
    /**
     * Main device
     */
    @SerializedName("master")
    MASTER,

    /**
     * Secondary device
     */
    @SerializedName("slave")
    SLAVE,

    /**
     * The role is not defined
     */
    @SerializedName("undefined")
    UNDEFINED,

    /**
     * Any device role
     */
    @SerializedName("any")
    ANY;

}
