/*
 * Access and refresh tokens with their type; scope is the only nullable field.
 */
package cz.talsator.monitoring.network.models

data class TokenResponse(
    val accessToken: String,
    val refreshToken: String,
    val tokenType: String,
    val scope: String?
)
