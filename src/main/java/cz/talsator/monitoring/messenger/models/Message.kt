/*
 * Generic envelope with string type and subtype, an untyped payload and a timestamp.
 */
package cz.talsator.monitoring.messenger.models

data class Message(
    val sender: String,
    val type: String,
    val subtype: String,
    val data: Any?,
    val timestamp: Long
)
