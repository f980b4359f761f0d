/*
 * Motion detection states that Gson reads and writes by their SerializedName strings rather than
 * by constant names.
 */
package cz.talsator.monitoring.messenger.models

import com.google.gson.annotations.SerializedName

enum class MotionState {
  @SerializedName("detectionOff") OFF,
  @SerializedName("detectionOn") ON,
  @SerializedName("inMotion") MOTION,
}
