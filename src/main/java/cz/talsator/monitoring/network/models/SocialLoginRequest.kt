/*
 * Social login request body pairing the device UUID with a token.
 */
package cz.talsator.monitoring.network.models

data class SocialLoginRequest(
        val deviceUUID: String,
        val token: String
)
