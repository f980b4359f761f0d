package cz.talsator.monitoring.device.device

import android.net.Uri
import cz.talsator.monitoring.device.Result

/**
 * Facts about this phone and its media store; implemented by [DeviceImpl].
 */
interface DeviceInfoProvider {
    fun getLanguage(): String
    fun getModel(): String
    fun getDeviceName(): String
    /**
     * This gives a media store Uri that deleteImage can remove again.
     */
    fun createImageUri(): Result<Uri, Exception>
    fun deleteImage(uri: Uri): Result<Unit, Exception>
}
