package cz.talsator.monitoring.ui.dialogs

import androidx.fragment.app.DialogFragment
import cz.talsator.monitoring.ui.BaseActivity

abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Every dialog built on this class starts non-cancelable, so back press and outside taps do
     * not dismiss it.
     */
    init {
        isCancelable = false
    }

    // Returns the argument stored under the key, or the default value when it is missing
    protected fun <T>getArgumentOr(key: String, defaultValue: T): T {
        // The cast is unchecked, so a stored value of another type is not caught here and can fail
        // later at the caller.
        return (arguments?.get(key) as? T) ?: defaultValue
    }

    protected fun logEvent(name: String, input: Any? = null) {
        (activity as? BaseActivity<*>)?.logEvent(name, input)
    }

    protected companion object { }
}
