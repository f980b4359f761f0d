/*
 * Builds a Coil image loader with crossfade on. It fetches through an OkHttp client backed by
 * Coil's default disk cache, and it adds logging only for debug builds.
 */
package cz.talsator.monitoring.extensions

import android.content.Context
import coil.ImageLoader
import coil.util.CoilUtils
import cz.talsator.monitoring.device.models.BuildType
import cz.talsator.monitoring.helpers.CoilLogger
import okhttp3.OkHttpClient

fun ImageLoader.Companion.createImageLoader(
    context: Context,
    buildType: BuildType
): ImageLoader {
    return ImageLoader.Builder(context).apply {
        okHttpClient { OkHttpClient.Builder().cache(CoilUtils.createDefaultCache(context)).build() }
        crossfade(true)

        if (buildType.isDebug) {
            logger(CoilLogger())
        }
    }.build()
}
