package app.files

import android.net.Uri
import java.io.File

/**
 * Returns File object created from [android.net.Uri].
 */
fun Uri.toFile(): File {
    // Only file URIs map to a local path; content or http URIs throw here.
    require(scheme == "file") { "Uri lacks 'file' scheme: $this" }
    requireNotNull(path) { "Uri path is null: $this" }
    return File(path!!)
}
