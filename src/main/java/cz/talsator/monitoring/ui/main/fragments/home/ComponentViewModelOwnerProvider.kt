/*
 * Builds a Koin ViewModelOwner from the component itself. The component must be a
 * ViewModelStoreOwner or the cast throws, while a missing SavedStateRegistryOwner just becomes
 * null.
 */
package cz.talsator.monitoring.ui.main.fragments.home

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.androidx.viewmodel.ViewModelOwner

class ComponentViewModelOwnerProvider(private val callbacks: ComponentCallbacks) : Function0<ViewModelOwner> {
    override fun invoke(): ViewModelOwner {
        return ViewModelOwner.from(callbacks as ViewModelStoreOwner, callbacks as? SavedStateRegistryOwner)
    }
}
