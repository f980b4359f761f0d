/*
 * One server endpoint as received; sslPort and password may be absent.
 */
package cz.talsator.monitoring.network.models

data class ServerDTO(
        val hostname: String,
        val port: Int,
        val sslPort: Int?,
        val user: String,
        val password: String?
)
