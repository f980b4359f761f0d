/*
 * Device orientations, which Gson maps to lowercase JSON names such as "front".
 */
package cz.talsator.monitoring.device.models

import com.google.gson.annotations.SerializedName

/**
 * Enum of available device orientations
 *
 **/

enum class Orientation {
    @SerializedName("front")
    FRONT,
    @SerializedName("back")
    BACK,
    @SerializedName("other")
    OTHER;
}
