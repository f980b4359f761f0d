/*
 * Turns images into Base64 text of a JPEG compressed at quality 50, either from a bitmap or from a
 * content URI read through the resolver. Both paths run on the Default dispatcher. The URI path
 * returns an empty string when the stream cannot be opened or any exception occurs.
 */
package cz.talsator.monitoring.helpers

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class ImageEncoder(private val contentResolver: ContentResolver) {

    companion object {
        private const val quality = 50
    }

    suspend fun encodeBitmap(bitmap: Bitmap): String = withContext(Dispatchers.Default) {
        ByteArrayOutputStream().run {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, this)
            // With DEFAULT flags, the output contains line breaks.
            Base64.encodeToString(toByteArray(), Base64.DEFAULT)
        }
    }

    suspend fun encodeUri(uri: Uri): String = withContext(Dispatchers.Default) {
        try {
            contentResolver.openInputStream(uri)?.use { inputStream ->
                val bitmap = BitmapFactory.decodeStream(inputStream)
                // If decodeStream returns null, the non-null parameter check throws here, and the
                // catch below returns "".
                encodeBitmap(bitmap)
            } ?: ""
        } catch (e: Exception) {
            Timber.e("File not found at :$uri")
            ""
        }
    }
}
