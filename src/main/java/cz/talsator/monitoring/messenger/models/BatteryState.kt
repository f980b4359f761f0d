package cz.talsator.monitoring.messenger.models

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName strings, not the constant names, are the text form; the STATE_ prefix never appears in
 * it.
 */
enum class BatteryState {
  @SerializedName("unplugged") STATE_UNPLUGGED,
  @SerializedName("charging") STATE_CHARGING,
  @SerializedName("full") STATE_FULL,
  @SerializedName("unknown") STATE_UNKNOWN
}
