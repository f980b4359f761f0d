package cz.talsator.monitoring.network.models

import gson.SerializedName

/**
 * The JSON key stays "subjectUUID" even if the Kotlin property is renamed.
 */
data class NotificationRequest(@SerializedName("subjectUUID") val subjectId: String,
                               val fcmToken: String)
