/*
 * Forwards each LiveData emission to a lambda for as long as the lifecycle owner is active. The
 * non-null variants differ only in restricting the type parameter to non-nullable types.
 */
package cz.talsator.monitoring.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun <T : Any> LifecycleOwner.observeNonNull(
    data: LiveData<T>,
    observer: (T) -> Unit
) {
    data.observe(this) {
        observer.invoke(it)
    }
}

fun <T> LifecycleOwner.observe(data: LiveData<T>, observer: (T) -> Unit) {
    data.observe(this) { v ->
        observer(v)
    }
}

fun <T : Any> LiveData<T>.observeNonNull(owner: LifecycleOwner, observer: (T) -> Unit) = owner.observeNonNull(this, observer)
