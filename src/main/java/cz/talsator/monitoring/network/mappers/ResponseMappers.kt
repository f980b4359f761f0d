package cz.talsator.monitoring.network.mappers

import cz.talsator.monitoring.device.models.Server
import cz.talsator.monitoring.network.models.Pairing
import cz.talsator.monitoring.network.models.PairingResponse
import cz.talsator.monitoring.network.models.ServerDTO
import cz.talsator.monitoring.network.models.ServerResponse
import cz.talsator.monitoring.network.models.ServersSettings
import mapper.UserMapper

/**
 * The user part goes through UserMapper, so a change there changes every pairing result.
 */
fun PairingResponse.toPairing() = Pairing(code, UserMapper.toUser(user))

/**
 * The MQTT server is required; missing STUN or TURN lists become empty, a missing password blank.
 */
fun ServerResponse.toServersSettings() = ServersSettings(
    mqttServer!!.toServer(),
    stunServers.orEmpty().map { it.toServer() },
    turnServers.orEmpty().map { it.toServer() }
)

/**
 * Only the password gets a default; hostname, ports and user are copied as given.
 */
private fun ServerDTO.toServer() = Server(hostname, port, sslPort, user, password.orEmpty())
