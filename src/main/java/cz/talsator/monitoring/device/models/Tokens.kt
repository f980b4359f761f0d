/*
 * Pairs an access token with its refresh token.
 */
package cz.talsator.monitoring.device.models

data class Tokens(
    val accessToken: String,
    val refreshToken: String,
)
