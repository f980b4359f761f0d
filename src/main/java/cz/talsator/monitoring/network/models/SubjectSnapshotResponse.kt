/*
 * Snapshot details where only url is required, since contentType and upload time may be null.
 */
package cz.talsator.monitoring.network.models

class SubjectSnapshotResponse(
    val contentType: String?,
    val uploadCompletedAt: String?,
    val url: String
)
