/*
 * Holds a pairing code together with a User, both required and immutable.
 */
package cz.talsator.monitoring.network.models

data class Pairing(val pairingCode: String,
                   val user: User)
