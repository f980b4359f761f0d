/*
 * Streams the content behind a content URI as an OkHttp request body, with the media type the
 * ContentResolver reports for it, or no media type when it reports none.
 */
package cz.talsator.monitoring.network.client

import android.content.ContentResolver
import android.net.Uri
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

class ContentUriRequestBody(
        private val contentResolver: ContentResolver,
        private val contentUri: Uri
) : RequestBody() {

    override fun contentType(): MediaType? {
        return contentResolver.getType(contentUri)?.toMediaTypeOrNull()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // The stream is opened again on every writeTo call, so a retried request reads the content
        // anew, and a null stream fails the request with IOException.
        val input = contentResolver.openInputStream(contentUri)
                ?: throw IOException("Couldn't open content URI for reading")

        input.source().use { source -> sink.writeAll(source) }
    }
}
