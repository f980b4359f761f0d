/*
 * Groups a topic, message text and retained flag as one value.
 */
package cz.talsator.monitoring.messenger.models

data class PendingMessage(
    val topic: String,
    val message: String,
    val retained: Boolean
)
