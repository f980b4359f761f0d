package cz.talsator.monitoring.webrtc.models

/**
 * Port fields may be null; with no sslPort, bestPort() returns port, which may itself be null.
 */
data class ServerAddress(
    val hostname: String,
    val port: Int?,
    val sslPort: Int? = null,
    val username: String? = null,
    val password: String? = null
) {
    // Prefers sslPort when set, otherwise falls back to port
    internal fun bestPort(): Int? = sslPort ?: port
}
