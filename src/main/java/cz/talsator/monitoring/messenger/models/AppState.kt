/*
 * Foreground or background app state, serialized by Gson as lowercase strings.
 */
package cz.talsator.monitoring.messenger.models

import com.google.gson.annotations.SerializedName

enum class AppState {
    @SerializedName("foreground")
    FOREGROUND,

    @SerializedName("background")
    BACKGROUND
}
