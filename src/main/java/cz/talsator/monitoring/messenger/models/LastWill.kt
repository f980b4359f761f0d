/*
 * Holds a topic string and a message string as a last-will pair.
 */
package cz.talsator.monitoring.messenger.models

data class LastWill(val topic: String, val message: String)
