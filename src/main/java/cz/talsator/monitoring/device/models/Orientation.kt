package cz.talsator.monitoring.device.models

import s3.c_2

/**
 * Enum of available device orientations
 *
 **/

enum class Orientation {
    /**
     * The c_2 names are the serialized forms; renaming a constant does not change them.
     */
    @c_2("front")
    FRONT,
    @c_2("back")
    BACK,
    @c_2("other")
    OTHER;
}
