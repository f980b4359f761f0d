/*
 * Turns configured STUN and TURN addresses into WebRTC ICE server entries. STUN entries use the
 * hostname alone, and TURN entries add a chosen port. Both kinds go through one builder that
 * attaches the credentials.
 */
package cz.talsator.monitoring.webrtc.models

import org.webrtc.PeerConnection

data class PeerConnectionServers(
    private val stunServers: List<ServerAddress> = emptyList(),
    private val turnServers: List<ServerAddress> = emptyList()
) {

    private fun getServer(uri: String, server: ServerAddress): PeerConnection.IceServer {
        return PeerConnection.IceServer.builder(uri).apply {
            // Missing credentials become empty strings rather than null.
            setUsername(server.username ?: "")
            setPassword(server.password ?: "")
        }.createIceServer()
    }

    private fun getStunServers() = stunServers.map { server ->
        getServer("stun:${server.hostname}", server)
    }

    private fun getTurnServers(): List<PeerConnection.IceServer> {
        val servers: MutableList<PeerConnection.IceServer> = mutableListOf()
        turnServers.forEach { server ->
            val port = server.bestPort() ?: return@forEach
            getServer("turn:${server.hostname}:$port", server).run {
                servers += this
            }
        }

        return servers
    }

    internal fun getAllServers(): List<PeerConnection.IceServer> {
        // STUN entries come before TURN entries in the result.
        return getStunServers() + getTurnServers()
    }
}
