/*
 * Server lists from a response; any of the three may be null.
 */
package cz.talsator.monitoring.network.models

data class ServerResponse(
        val mqttServer: ServerDTO?,
        val stunServers: List<ServerDTO>?,
        val turnServers: List<ServerDTO>?
)
