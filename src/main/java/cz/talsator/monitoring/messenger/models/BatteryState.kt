package cz.talsator.monitoring.messenger.models

import s3.c_2

/**
 * The c_2 strings, not the constant names, are the text form; the STATE_ prefix never appears in
 * it.
 */
enum class BatteryState {
  @c_2("unplugged") STATE_UNPLUGGED,
  @c_2("charging") STATE_CHARGING,
  @c_2("full") STATE_FULL,
  @c_2("unknown") STATE_UNKNOWN
}
