/*
 * Base for subject fragments that lets one pass another fragment and optional arguments to the
 * hosting SubjectsActivity.
 */
package cz.talsator.monitoring.ui.subjects

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import cz.talsator.monitoring.ui.BaseFragment

abstract class BaseSubjectFragment<Views : ViewBinding> : BaseFragment<Views>() {

    /**
     * Silently does nothing when no SubjectsActivity hosts this fragment.
     */
    protected fun changeFragment(fragment: BaseSubjectFragment<*>, args: Bundle? = null) {
        (activity as? SubjectsActivity)?.showFragmentWithArgs(fragment, args)
    }
}
