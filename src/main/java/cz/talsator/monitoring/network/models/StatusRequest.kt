/*
 * Status report body; subjectId is sent as subjectUUID, and subjectAssetUuid defaults to null.
 */
package cz.talsator.monitoring.network.models

import com.google.gson.annotations.SerializedName

data class StatusRequest(
    val statusType: StatusType,
    @SerializedName("subjectUUID")
    val subjectId: String,
    val subjectAssetUuid: String? = null,
)
