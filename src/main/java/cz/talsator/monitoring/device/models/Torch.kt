package cz.talsator.monitoring.device.models

import s3.c_2

/**
 * The annotation strings are the serialized names, so renaming constants does not change the
 * stored form.
 */
enum class Torch {
    @c_2("onoff") ON_OFF,
    @c_2("linear") LINEAR,
    @c_2("none") NONE,
}
