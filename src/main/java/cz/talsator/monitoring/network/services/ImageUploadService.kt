/*
 * Uploads an image as a multipart POST to v1/images/{subjectId}, authorised with the stored access
 * token, and reports the outcome as a Result.
 */
package cz.talsator.monitoring.network.services

import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.storage.DeviceStorage
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import timber.log.Timber

internal class ImageUploadService(
    retrofit: Retrofit,
    private val storage: DeviceStorage,
) : BaseNetworkService() {

    /**
     * subjectId becomes the path segment, and any failure is logged and returned as Failure
     * instead of being thrown.
     */
    suspend fun addImage(subjectId: String, image: RequestBody): Result<Unit, Exception> = try {
        val token = bearer(storage.getAccessToken())
        imageApi.uploadImage(token, subjectId, image)

        Success(Unit)
    } catch (e: Exception) {
        Timber.e("Failed to add image: $e")
        Failure(e)
    }

    private val imageApi = retrofit.create(ImageApi::class.java)

    private interface ImageApi {
        // The quotes in the part name extend Retrofit's Content-Disposition header to name="file";
        // filename="image", so the body arrives as a file field called file with the filename
        // image.
        @Multipart
        @POST("v1/images/{subjectId}") suspend fun uploadImage(
            @Header("Authorization") bearerAccessToken: String,
            @Path("subjectId") subjectId: String,
            @Part("file\"; filename=\"image") image: RequestBody,
        )
    }
}
