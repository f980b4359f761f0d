package cz.talsator.monitoring.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * View model whose coroutines run in viewModelScope, so they are cancelled when it is cleared.
 */
abstract class BaseVM : ViewModel(), CoroutineScope {
    /**
     * Launches through this scope end when the view model is cleared, because viewModelScope is
     * cancelled then.
     */
    override val coroutineContext: CoroutineContext get() = viewModelScope.coroutineContext
}
