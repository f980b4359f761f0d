package cz.talsator.monitoring.messenger.models

import com.google.gson.annotations.SerializedName

/**
 * Each constant maps to the lowercase string given in its SerializedName annotation, so renaming a constant
 * keeps that string.
 */
enum class ActiveState {
  @SerializedName("active") ACTIVE,
  @SerializedName("inactive") INACTIVE,
  @SerializedName("unknown") UNKNOWN
}
