/*
 * Carries only the name for a group request.
 */
package cz.talsator.monitoring.network.models

data class GroupRequest(val name: String)
