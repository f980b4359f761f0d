/*
 * A MutableLiveData that never reads as null, because getValue falls back to the constructor's
 * default, which is also its initial value.
 */
package app.analytics

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class DefaultLiveData<T : Any>(
    private val defaultValue: T
) : MutableLiveData<T>(defaultValue) {
    override fun getValue(): T = super.getValue() ?: defaultValue

    override fun setValue(value: T) {
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, observer)
    }
}
