package cz.talsator.monitoring.messenger.models

enum class RtcSubtype(private val value: String) {
  SDP("sdp"),
  /**
   * Matching is exact and case-sensitive, so "addice" gives null from stringToEnum rather than
   * ADD_ICE.
   */
  ADD_ICE("addIce"),
  REMOVE_ICE("removeIce"),
  BYE("bye");

  override fun toString(): String {
    return value
  }

  companion object {
    /**
     * Converts string value to enum
     * @param value String enum value
     * @return parsed enum or null if enum could not be found
     */
    fun stringToEnum(value: String): RtcSubtype? = values().find { it -> it.value == value }
  }
}
