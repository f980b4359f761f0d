package cz.talsator.monitoring.messenger.models

enum class PairingSubtype(private val value: String) {
  /**
   * The string value, not the enum name, is what toString returns and stringToEnum matches,
   * exactly and case-sensitively.
   */
  REQUEST("request"),
  RESPONSE("response"),
  RESPONSE_ACK("responseack");

  override fun toString(): String {
    return value
  }

  companion object {
    /**
     * Converts string value to enum
     * @param value String enum value
     * @return parsed enum or null if enum could not be found
     */
    fun stringToEnum(value: String): PairingSubtype? = values().find { it -> it.value == value }
  }
}
