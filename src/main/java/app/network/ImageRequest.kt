package app.network

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.fetch.Fetcher
import app.scale.MatchMode
import app.scale.OriginalSizeResolver
import app.target.ViewTarget
import app.network.ImageRequest
import coil.size.ViewSizeResolver

/** Return the request's [Fetcher] if it can handle [data], or null if no [Fetcher] was set. */
@Suppress("UNCHECKED_CAST")
internal fun <T : Any> ImageRequest.requireFetcher(data: T): Fetcher<T>? {
    val pair = fetcher ?: return null
    val fetcher = pair.first as Fetcher<T>
    // The pair holds the fetcher and its accepted class; assignability lets subclasses of that
    // class through.
    val type: Class<*> = pair.second as Class<*>

    // Throw immediately if the fetcher can't handle the type of the data.
    check(type.isAssignableFrom(data.javaClass)) {
        "${fetcher.javaClass.name} cannot handle data with type ${data.javaClass.name}."
    }
    return fetcher
}

/** Return 'true' if the request allows an output size that differs from the requested one. */
internal fun ImageRequest.isInexact(): Boolean {
    // EXACT and INEXACT are fixed; only AUTOMATIC depends on the target and size resolver.
    return when (precision) {
        MatchMode.EXACT -> false
        MatchMode.INEXACT -> true
        MatchMode.AUTOMATIC -> {
            if (target is ViewTarget<*>) {
                // An ImageView target that is also the view of the size resolver allows an inexact size.
                val view = (target as ViewTarget<*>).view

                // The identity check matters: a resolver that measures a different view keeps
                // AUTOMATIC from answering true here.
                if (view is ImageView && sizeResolver is ViewSizeResolver<*> &&
                    (sizeResolver as ViewSizeResolver<*>).view === view
                ) {
                    return true
                }
            }

            // Otherwise inexact only if the options' value is unset and an OriginalSizeResolver is used.
            p().k() == null && sizeResolver is OriginalSizeResolver
        }
    }
}

/** Return a [Drawable] to display for the placeholder. */
internal fun ImageRequest.resolvePlaceholder(
    drawable: Drawable?,
    placeholderResId: Int?,
    fallback: Drawable?
): Drawable? {
    // An explicit drawable wins. A resource id of 0 yields no placeholder, and the fallback
    // applies only when the id is null.
    return drawable ?: when {
        placeholderResId != null -> {
            if (placeholderResId == 0) null else DrawableResolver.getDrawable(context, placeholderResId)
        }
        else -> fallback
    }
}
