/*
 * Holds a new and an old password, both as non-null strings.
 */
package cz.talsator.monitoring.network.models

data class ChangePasswordRequest(
    val newPassword: String,
    val oldPassword: String,
)
