/*
 * Supplies device facts (language, model, display name) and creates or deletes JPEG entries in the
 * shared MediaStore image collection. The image methods return Result values rather than throwing.
 */
package cz.talsator.monitoring.device.device

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.contentValuesOf
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import timber.log.Timber
import java.util.Locale

class DeviceImpl(private val application: Application) : DeviceInfoProvider {
    private companion object {
        private const val JPG = ".jpg"
        private const val MIME_TYPE_JPG = "image/jpeg"
    }

    override fun getLanguage(): String = Locale.getDefault().language

    /**
     * Falls back to a fixed name when the build model is null.
     */
    override fun getModel(): String = Build.MODEL ?: "Android"

    override fun getDeviceName(): String = try {
        // The default adapter can be null on devices without Bluetooth, and reading its name can
        // throw; any Throwable falls back to the model.
        BluetoothAdapter.getDefaultAdapter().name ?: getModel()
    } catch (e: Throwable) {
        getModel()
    }

    override fun createImageUri(): Result<Uri, Exception> {
        return try {
            // The display name is the current time in milliseconds plus ".jpg", for example
            // "1234.jpg"; a null insert result becomes a Failure.
            val contentUri = application.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValuesOf(
                    MediaStore.Images.Media.DISPLAY_NAME to System.currentTimeMillis().toString() + JPG,
                    MediaStore.Images.Media.MIME_TYPE to MIME_TYPE_JPG,
                ),
            )?.let { Success(it) } ?: Failure(Exception("Empty content uri"))
            contentUri
        } catch (e: Exception) {
            Timber.e("Failed to saved image file: $e")
            Failure(e)
        }
    }

    override fun deleteImage(uri: Uri): Result<Unit, Exception> {
        return try {
            val rowsDeleted = application.contentResolver.delete(uri, null, null)
            Timber.d("Deletion of $uri deleted $rowsDeleted row(s)")
            // Reports success even when zero rows were deleted.
            Success(Unit)
        } catch (e: Exception) {
            // The original exception is replaced by a generic one.
            Failure(Exception("Failed to delete image file"))
        }
    }
}
