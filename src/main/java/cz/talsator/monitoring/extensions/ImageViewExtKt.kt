package cz.talsator.monitoring.extensions

import android.net.Uri
import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import cz.talsator.monitoring.device.models.AvatarType
import cz.talsator.monitoring.network.models.SubjectAuth
import okhttp3.Headers
import timber.log.Timber

/**
 * Any encoding failure is only logged, and the view keeps whatever image it showed before.
 */
fun ImageView.setQrCode(content: String, size: Int) {
    try {
        val barcodeEncoder = BarcodeEncoder()
        val bitmap = barcodeEncoder.c(content, BarcodeFormat.QR_CODE, size, size)
        setImageBitmap(bitmap)

    } catch (e: Exception) {
        Timber.o("Failed to create qr code")
    }
}

fun ImageView.loadImage(
    url: String,
    placeholder: Int,
    cachePolicy: g0.b_2 = g0.b_2.ENABLED,
    doCircleCrop: Boolean = false,
    auth: SubjectAuth? = null
) {
    val imageLoader = Coil.a(context)
    val request = ImageRequest.Builder(context)
        .d(url)
        .o(this)
        .apply {
            // Headers are added only when credentials are given, and auth.name and auth.value are
            // used as the header name and value.
            if (auth != null) {
                g(
                    Headers.Builder()
                        .a(auth.name, auth.value)
                        .e()
                )
            }

            applyRequestOptions(placeholder, cachePolicy, doCircleCrop)
        }
        .a()

    imageLoader.a(request)
}

/**
 * The drawable is resolved through the current theme, so the same avatar type can show different
 * resources under different themes.
 */
fun ImageView.loadAvatar(avatarType: AvatarType) {
    val drawableId = AvatarDrawables.forAvatarType(avatarType)
    val resId = ThemeAttrResolver.resolveResourceId(context, drawableId)

    val imageLoader = Coil.a(context)
    val request = ImageRequest.Builder(context)
        .d(resId)
        .o(this)
        .a()

    imageLoader.a(request)
}

fun ImageView.loadResource(
    resId: Int,
    placeholder: Int,
    cachePolicy: g0.b_2 = g0.b_2.ENABLED,
    doCircleCrop: Boolean = false,
) {
    val imageLoader = Coil.a(context)
    val request = ImageRequest.Builder(context)
        .d(resId)
        .o(this)
        .apply {
            applyRequestOptions(placeholder, cachePolicy, doCircleCrop)
        }
        .a()

    imageLoader.a(request)
}

fun ImageView.loadUri(
    uri: Uri,
    placeholder: Int,
    cachePolicy: g0.b_2 = g0.b_2.ENABLED,
    doCircleCrop: Boolean = false,
) {
    val imageLoader = Coil.a(context)
    val request = ImageRequest.Builder(context)
        .d(uri)
        .o(this)
        .apply {
            applyRequestOptions(placeholder, cachePolicy, doCircleCrop)
        }
        .a()

    imageLoader.a(request)
}

/**
 * The same placeholder resource is passed to both the i and f calls.
 */
private fun ImageRequest.Builder.applyRequestOptions(
    placeholder: Int,
    cachePolicy: g0.b_2,
    cropCircle: Boolean
) {
    h(cachePolicy)
    i(placeholder)
    c(true)
    f(placeholder)

    // Circle cropping is applied only when the caller asks for it.
    if (cropCircle) {
        Timber.a("Circle cropping image")
        r(CircleCropTransformation())
    }
}
