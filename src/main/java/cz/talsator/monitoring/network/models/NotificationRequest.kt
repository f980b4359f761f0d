/*
 * Notification request body in which Gson writes subjectId under the JSON key subjectUUID.
 */
package cz.talsator.monitoring.network.models

import com.google.gson.annotations.SerializedName

data class NotificationRequest(@SerializedName("subjectUUID") val subjectId: String,
                               val fcmToken: String)
