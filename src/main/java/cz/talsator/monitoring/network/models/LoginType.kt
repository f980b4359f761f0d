/*
 * Login methods that print in lowercase, so GOOGLE prints as google.
 */
package cz.talsator.monitoring.network.models

enum class LoginType {
    EMAIL,
    GOOGLE;

    override fun toString(): String {
        return name.lowercase()
    }
}
