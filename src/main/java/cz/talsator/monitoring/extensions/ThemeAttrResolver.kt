/*
 * Context helpers for theme lookups, guarded activity launches, long toasts, mapping screen
 * orientation to a video orientation, and loading a circle-cropped bitmap through Coil's shared
 * image loader on the Default dispatcher.
 */
package cz.talsator.monitoring.extensions

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.util.TypedValue
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import cz.talsator.monitoring.models.VideoOrientation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers

/**
 * Resolves [attr] against this context's current theme and returns its resource id.
 */
fun Context.resolveAttributeResourceId(attr: Int): Int {
    val tv = TypedValue()
    // With resolveRefs true, references are followed; resourceId stays 0 when the attribute
    // resolves to a literal value rather than a resource.
    theme.resolveAttribute(attr, tv, true)
    return tv.resourceId
}

/**
 * Launches [intent] only if at least one activity can handle it.
 */
fun Context.startActivityIfResolvable(intent: Intent) {
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
    }
}

fun Context.showToast(@StringRes messageRes: Int) {
    Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show()
}

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

fun Context.getVideoOrientation() =
    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        VideoOrientation.LANDSCAPE
    } else {
        VideoOrientation.PORTRAIT
    }

suspend fun loadCircleBitmap(
    context: Context,
    key: String,
    size: Int,
    headers: Headers?
): Bitmap? = withContext(Dispatchers.Default) {
    val loader = Coil.imageLoader(context)
    val request = ImageRequest.Builder(context)
        .data(key)
        .transformations(CircleCropTransformation())
        .size(size)
        .apply {
            // Headers, when given, are sent with the request for key.
            headers?.let { this.headers(it) }
        }
        .build()

    val result = loader.execute(request)
    // The result is null when the request produced no drawable; the circle crop leaves transparent
    // corners in the bitmap.
    result.drawable?.toBitmap()
}

/**
 * Resolves a colour attribute of the current theme to the colour itself.
 */
@ColorInt
fun Context.colorFromAttr(@AttrRes attr: Int): Int {
    val tv = TypedValue()
    theme.resolveAttribute(attr, tv, true)
    // Returns the resolved value, not an id as resolveAttributeResourceId does.
    return tv.data
}
