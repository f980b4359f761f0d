package cz.talsator.monitoring.device.models

import s3.c_2

/**
 * The role of the device.
 *
 * Values: master,slave,undefined,any
 */
enum class DeviceRole {
    /**
     * Main device
     */
    @c_2("master")
    MASTER,

    /**
     * Secondary device
     */
    @c_2("slave")
    SLAVE,

    /**
     * The role is not defined
     */
    @c_2("undefined")
    UNDEFINED,

    /**
     * Any device role
     */
    @c_2("any")
    ANY;

}
