/*
 * Resolves the Application from a Koin scope, turning any lookup failure into a
 * MissingAndroidContextException that points to androidContext().
 */
package app.koin

import android.app.Application
import org.koin.android.error.MissingAndroidContextException
import org.koin.core.scope.Scope

fun Scope.resolveApplication(): Application = try {
    get()
} catch (e: Exception) {
    throw MissingAndroidContextException("Can't resolve Application instance. Please use androidContext() function in your KoinApplication configuration.")
}
