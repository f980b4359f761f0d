package cz.talsator.monitoring.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import app.analytics.AnalyticsTracker
import cz.talsator.annie3.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import org.koin.android.ext.android.inject
import viewbinding.LoadingBinding
import viewbinding.ToolbarBinding

/**
 * Fragment that shows one view binding, held from onCreateView until onDestroyView; its coroutines
 * live as long as the fragment.
 */
abstract class BaseFragment<VB : ViewBinding> : Fragment(), CoroutineScope {

    /**
     * This is the fragment's scope, not the view's: coroutines outlive onDestroyView, so they
     * reach the views through withBinding, which skips a missing binding.
     */
    override val coroutineContext: CoroutineContext get() = lifecycleScope.coroutineContext

    private val analytics: AnalyticsTracker by inject()
    private var currentBinding: VB? = null
    private var loadingViews: LoadingBinding? = null

    /**
     * Throws IllegalStateException before bindView and after onDestroyView.
     */
    val binding: VB get() = checkNotNull(currentBinding) { "Binding is not set" }

    /**
     * Does nothing while no view is bound.
     */
    fun withBinding(block: VB.() -> Unit) {
        currentBinding?.block()
    }

    fun views(block: VB.() -> Unit) = withBinding(block)

    /**
     * The returned root is meant as the result of onCreateView.
     */
    fun bindView(binding: VB): View {
        currentBinding = binding
        return binding.root
    }

    /**
     * The title goes to the layout's toolbar, whose navigation button goes back, or without one to
     * the activity's action bar.
     */
    fun bindViewWithToolbar(binding: VB, @StringRes titleRes: Int): View =
        bindView(binding).also { root ->
            root.findViewById<View>(R.id.toolbar)?.let { ToolbarBinding.bind(root).toolbar }?.apply {
                // apply yields the toolbar, so the activity title is set only when the layout has
                // no toolbar.
                setTitle(titleRes)
                setNavigationOnClickListener { activity?.onBackPressed() }
            } ?: activity?.setTitle(titleRes)
        }

    /**
     * Binds the loading overlay when the layout includes one.
     */
    fun bindViewWithLoading(binding: VB): View =
        bindView(binding).also { bindLoading(it) }

    fun bindViewWithToolbarAndLoading(binding: VB, @StringRes titleRes: Int): View =
        bindViewWithToolbar(binding, titleRes).also { bindLoading(it) }

    private fun bindLoading(root: View) {
        // Null when the layout has no R.id.loading view, which makes setLoading do nothing.
        loadingViews = root.findViewById<View>(R.id.loading)?.let { LoadingBinding.bind(root) }
    }

    fun setLoading(isLoading: Boolean, @StringRes messageRes: Int? = null) {
        loadingViews?.show(isLoading, messageRes)
    }

    fun hideKeyboard() {
        // Without a view there is no window token to hide the keyboard from.
        val view = view ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun logEvent(name: String, data: Any? = null) {
        analytics.logEvent(name, data)
    }

    /**
     * Asked through the hosting activity; without a BaseActivity host nothing is asked.
     */
    fun requestCameraAndStoragePermissions(onGranted: () -> Unit = {}, onDenied: () -> Unit = {}) {
        (activity as? BaseActivity<*>)?.requestCameraAndStoragePermissions(onGranted, onDenied)
    }

    /**
     * Shows the fragment in place of this one, in the same container, and adds it to the back stack.
     */
    fun navigateToFragment(fragment: Fragment) {
        // id is this fragment's container id, so the new fragment takes its place; the back stack
        // entry is named after the new fragment's class.
        parentFragmentManager.beginTransaction()
            .replace(id, fragment)
            .addToBackStack(fragment.javaClass.simpleName)
            .commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped with the view, so a fragment on the back stack holds no views; withBinding and
        // setLoading do nothing until the next bind.
        currentBinding = null
        loadingViews = null
    }
}
