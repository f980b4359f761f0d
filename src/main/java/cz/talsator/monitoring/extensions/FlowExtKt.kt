package cz.talsator.monitoring.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.Flow

/**
 * Collects while the owner is at least started; the collection ends with the owner.
 */
fun <T> LifecycleOwner.collectFlow(flow: Flow<T>, action: (T) -> Unit) {
    // Below STARTED the collection is paused, not cancelled, and it resumes on the next start.
    lifecycleScope.launchWhenStarted {
        flow.collect { action(it) }
    }
}

/**
 * This is the same as collectFlow.
 */
fun <T> LifecycleOwner.collectFlowState(flow: Flow<T>, action: (T) -> Unit) = collectFlow(flow, action)
