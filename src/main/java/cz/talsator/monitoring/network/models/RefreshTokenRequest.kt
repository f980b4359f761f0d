/*
 * Request body holding only the refresh token string.
 */
package cz.talsator.monitoring.network.models

data class RefreshTokenRequest(val refreshToken: String)
