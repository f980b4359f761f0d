package cz.talsator.monitoring.messenger.models

import s3.c_2

/**
 * Each constant maps to the lowercase string given in its c_2 annotation, so renaming a constant
 * keeps that string.
 */
enum class ActiveState {
  @c_2("active") ACTIVE,
  @c_2("inactive") INACTIVE,
  @c_2("unknown") UNKNOWN
}
