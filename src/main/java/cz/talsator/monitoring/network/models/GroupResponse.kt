/*
 * Pairs a group's UUID with its name, and neither can be null.
 */
package cz.talsator.monitoring.network.models

data class GroupResponse(
    val groupUUID: String,
    val name: String
)
