/*
 * Fills an ImageView in one of two ways: it encodes a QR bitmap on the spot, or it queues a Coil
 * request through the context's shared image loader, with the view as target. The URL, resource
 * and URI loaders all go through applyRequestOptions for cache policy, placeholder, crossfade and
 * an optional circle crop. Avatar loading skips those options; it resolves a theme attribute to a
 * drawable and loads that. Coil requests run asynchronously, so the image appears after the call
 * returns.
 */
package cz.talsator.monitoring.extensions

import android.net.Uri
import android.widget.ImageView
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import cz.talsator.monitoring.device.models.AvatarType
import cz.talsator.monitoring.network.models.SubjectAuth
import okhttp3.Headers
import timber.log.Timber

/**
 * Encodes content as a square QR bitmap of size pixels per side. If encoding fails, only a log
 * line is written and the view keeps its current image.
 */
fun ImageView.setQrCode(content: String, size: Int) {
    try {
        val barcodeEncoder = BarcodeEncoder()
        val bitmap = barcodeEncoder.encodeBitmap(content, BarcodeFormat.QR_CODE, size, size)
        setImageBitmap(bitmap)

    } catch (e: Exception) {
        Timber.e("Failed to create qr code")
    }
}

fun ImageView.loadImage(
    url: String,
    placeholder: Int,
    cachePolicy: CachePolicy = CachePolicy.ENABLED,
    doCircleCrop: Boolean = false,
    auth: SubjectAuth? = null
) {
    val imageLoader = Coil.imageLoader(context)
    val request = ImageRequest.Builder(context)
        .data(url)
        .target(this)
        .apply {
            // A header is added only when auth is supplied, using its name as the header name and
            // its value as the header value.
            if (auth != null) {
                headers(
                    Headers.Builder()
                        .add(auth.name, auth.value)
                        .build()
                )
            }

            applyRequestOptions(placeholder, cachePolicy, doCircleCrop)
        }
        .build()

    imageLoader.enqueue(request)
}

fun ImageView.loadAvatar(avatarType: AvatarType) {
    // The avatar type gives a theme attribute, not a drawable. It is resolved against the view's
    // context to a concrete resource id before the request is built.
    val drawableId = avatarType.getAvatarAttr()
    val resId = context.resolveAttributeResourceId(drawableId)

    val imageLoader = Coil.imageLoader(context)
    val request = ImageRequest.Builder(context)
        .data(resId)
        .target(this)
        .build()

    imageLoader.enqueue(request)
}

fun ImageView.loadResource(
    resId: Int,
    placeholder: Int,
    cachePolicy: CachePolicy = CachePolicy.ENABLED,
    doCircleCrop: Boolean = false,
) {
    val imageLoader = Coil.imageLoader(context)
    val request = ImageRequest.Builder(context)
        .data(resId)
        .target(this)
        .apply {
            applyRequestOptions(placeholder, cachePolicy, doCircleCrop)
        }
        .build()

    imageLoader.enqueue(request)
}

fun ImageView.loadUri(
    uri: Uri,
    placeholder: Int,
    cachePolicy: CachePolicy = CachePolicy.ENABLED,
    doCircleCrop: Boolean = false,
) {
    val imageLoader = Coil.imageLoader(context)
    val request = ImageRequest.Builder(context)
        .data(uri)
        .target(this)
        .apply {
            applyRequestOptions(placeholder, cachePolicy, doCircleCrop)
        }
        .build()

    imageLoader.enqueue(request)
}

/**
 * The same placeholder resource is passed to both placeholder and error.
 */
private fun ImageRequest.Builder.applyRequestOptions(
    placeholder: Int,
    cachePolicy: CachePolicy,
    cropCircle: Boolean
) {
    // Only the memory cache follows cachePolicy; the disk cache and network keep the loader's own
    // settings.
    memoryCachePolicy(cachePolicy)
    placeholder(placeholder)
    crossfade(true)
    error(placeholder)

    if (cropCircle) {
        Timber.d("Circle cropping image")
        transformations(CircleCropTransformation())
    }
}
