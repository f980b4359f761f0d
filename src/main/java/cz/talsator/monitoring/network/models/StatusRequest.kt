package cz.talsator.monitoring.network.models

import serialization.SerializedName

/**
 * Status report for a subject; subjectId is sent as subjectUUID.
 */
data class StatusRequest(
    val statusType: StatusType,
    @SerializedName("subjectUUID")
    val subjectId: String,
    val subjectAssetUuid: String? = null,
)
