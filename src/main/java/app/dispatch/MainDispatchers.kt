/*
 * Builds a coroutine dispatcher for the main looper whose handler posts asynchronous messages
 * where the API level allows. The dispatcher is created once when the object initializes, and any
 * exception thrown while building it leaves main null.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import java.lang.reflect.InvocationTargetException

object MainDispatchers {
    @Volatile
    private var choreographer: Choreographer? = null

    @JvmField
    val main: HandlerDispatcher? = runCatching {
        // runCatching catches every reflection failure from asHandler, so callers must handle a
        // null dispatcher.
        Looper.getMainLooper().asHandler(async = true).asCoroutineDispatcher()
    }.getOrNull()


    @JvmStatic
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class, InvocationTargetException::class)
    @Suppress("NOTHING_TO_INLINE", "DEPRECATION")
    inline fun Looper.asHandler(async: Boolean): Handler {
        // Without async, or below API 16, the result is a plain synchronous handler.
        if (!async || Build.VERSION.SDK_INT < 16) {
            return Handler(this)
        }

        // On API 28 and above, a reflection failure here propagates to the caller.
        if (Build.VERSION.SDK_INT >= 28) {
            // Handler.createAsync is looked up reflectively rather than called directly.
            return Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, this) as Handler
        }

        // API 16 to 27 use the constructor taking Looper, Callback and a boolean, with async set
        // to true; other reflection errors propagate.
        return try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
            ).newInstance(this, null, true)
        } catch (ignored: NoSuchMethodException) {
            // Constructor absent. Fall back to a non-async handler.
            Handler(this)
        }
    }
}
