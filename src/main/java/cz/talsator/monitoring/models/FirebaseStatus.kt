/*
 * Status record of subject, creation time, type and sending device; fromDevice maps to JSON key
 * "from".
 */
package cz.talsator.monitoring.models

import androidx.annotation.Keep
import cz.talsator.monitoring.network.models.StatusType
import com.google.gson.annotations.SerializedName

@Keep
data class FirebaseStatus(
    val fromSubject: String,
    val createdAt: Long,
    val statusType: StatusType,
    @SerializedName("from")
    val fromDevice: String
)
