/*
 * Signals a pairing code that could not be found, with a fixed message.
 */
package cz.talsator.monitoring.network.exceptions

class PairingCodeNotFoundException : Exception("Pairing code not found")
