/*
 * App foreground/background state; Gson writes and reads the lowercase names.
 */
package cz.talsator.monitoring.device.models

import com.google.gson.annotations.SerializedName

enum class AppState {
    @SerializedName("foreground")
    FOREGROUND,

    @SerializedName("background")
    BACKGROUND,
}
