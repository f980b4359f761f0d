/*
 * Binds a main-screen fragment's content view, then binds the toolbar title views from that same
 * root and fills the title. The title binding exists only between createContentView and
 * onDestroyView, and title blocks run only while it is set.
 */
package cz.talsator.monitoring.ui.main

import android.view.View
import androidx.annotation.StringRes
import androidx.viewbinding.ViewBinding
import viewbinding.ToolbarTitleBinding
import cz.talsator.monitoring.ui.BaseFragment

abstract class BaseMainFragment<Views : ViewBinding> : BaseFragment<Views>() {

    // Page title views bound from the content view, cleared with the view.
    private var binding2: ToolbarTitleBinding? = null

    protected fun centeredPageTitleViews(block: ToolbarTitleBinding.() -> Unit) {
        // When binding2 is null (before createContentView or after onDestroyView), the block is
        // skipped.
        binding2?.block() ?: return
    }

    /**
     * Does nothing when the host activity is not a MainActivity.
     */
    protected fun setLoadingState(showLoading: Boolean, loadingTextRes: Int?) {
        (activity as? MainActivity)?.setLoading(showLoading, loadingTextRes)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding2 = null
    }

    protected fun createContentView(viewBinding: Views, @StringRes titleRes: Int?): View {
        val layout = bindView(viewBinding)
        // The title binding is taken from the already-bound root, so it must come after bindView.
        binding2 = ToolbarTitleBinding.bind(layout)
        // Must follow the assignment above, because centeredPageTitleViews skips its block while
        // binding2 is null.
        applyTitle(titleRes)
        return layout
    }

    private fun applyTitle(@StringRes titleRes: Int?) {
        titleRes?.let {
            centeredPageTitleViews {
                this.title.setText(getString(it))
            }
        }
    }
}
