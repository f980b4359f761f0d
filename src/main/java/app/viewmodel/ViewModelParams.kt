package app.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModelStore
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.core.qualifier.Qualifier
import org.koin.core.parameter.ParametersHolder
import kotlin.reflect.KClass

/**
 * Holds what is needed to resolve a view model.
 */
class ViewModelParams<T : Any>(
    val clazz: KClass<T>,
    val qualifier: Qualifier?,
    val bundleProvider: (() -> Bundle)?,
    val parameters: (() -> ParametersHolder)?,
    val viewModelStore: ViewModelStore,
    val savedStateOwner: SavedStateRegistryOwner?
)
