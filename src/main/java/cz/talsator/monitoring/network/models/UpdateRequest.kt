/*
 * Request whose only content is a single FCM token string.
 */
package cz.talsator.monitoring.network.models

data class UpdateRequest(
    val fcmToken: String,
)
