/*
 * Pairs a subject identifier with the Android Uri of a media file.
 */
package cz.talsator.monitoring.network.models

import android.net.Uri

data class SubjectMediaFile(
    val subjectId: String,
    val uri: Uri,
)
