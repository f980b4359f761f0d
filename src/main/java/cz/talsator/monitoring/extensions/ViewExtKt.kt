/*
 * Installs a click listener that drops repeat taps within DebouncedClickListener's default
 * interval.
 */
package cz.talsator.monitoring.extensions

import android.view.View

fun View.setSafeClickListener(onSafeClick: (View) -> Unit) {
    setOnClickListener(DebouncedClickListener { v -> onSafeClick.invoke(v) })
}
