package cz.talsator.monitoring.ui

import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import app.analytics.AnalyticsTracker
import cz.talsator.annie3.R
import cz.talsator.monitoring.helpers.PermissionHelper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import org.koin.android.ext.android.inject
import viewbinding.LoadingBinding
import viewbinding.ToolbarBinding

/**
 * Activity that shows one view binding; its coroutines live as long as the activity.
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity(), CoroutineScope {

    /**
     * Taken from lifecycleScope, so coroutines launched here are cancelled when the activity is
     * destroyed.
     */
    override val coroutineContext: CoroutineContext get() = lifecycleScope.coroutineContext

    private val analytics: AnalyticsTracker by inject()
    private val permissionHelper by lazy { PermissionHelper(this) }
    /**
     * Null until binding is first set; reading binding before that throws IllegalStateException.
     */
    private var currentBinding: VB? = null
    private var loadingViews: LoadingBinding? = null
    private var toolbar: Toolbar? = null
    private var firstEnter = true

    /**
     * Setting the binding makes its root the content view.
     */
    var binding: VB
        get() = checkNotNull(currentBinding) { "Binding is not set" }
        set(value) {
            currentBinding = value
            setContentView(value.root)
        }

    /**
     * The same object as binding; views(block) and applyToBinding both run their block on it.
     */
    val views: VB get() = binding

    fun views(block: VB.() -> Unit) = binding.block()

    fun applyToBinding(block: VB.() -> Unit) = binding.block()

    /**
     * Binds the loading overlay when the layout includes one.
     */
    fun setupLoadingView(binding: VB) {
        this.binding = binding
        bindLoading(binding.root)
    }

    private fun bindLoading(root: View) {
        // Null when the layout has no R.id.loading view, which makes setLoading do nothing.
        loadingViews = root.findViewById<View>(R.id.loading)?.let { LoadingBinding.bind(root) }
    }

    fun setLoading(isLoading: Boolean, @StringRes messageRes: Int? = null) {
        loadingViews?.show(isLoading, messageRes)
    }

    /**
     * A toolbar in the layout becomes the action bar; without one the window's action bar is used.
     * A loading overlay in the layout is bound as well.
     */
    fun setupWithTitle(binding: VB, title: String) {
        this.binding = binding
        bindLoading(binding.root)
        // The id is checked first because ViewBinding.bind throws when the included views are
        // missing.
        toolbar = binding.root.findViewById<View>(R.id.toolbar)?.let { ToolbarBinding.bind(binding.root).toolbar }
        // The toolbar becomes the action bar before the title is set, so the title lands on it.
        toolbar?.let { setSupportActionBar(it) }
        updateTitle(title)
    }

    fun setupWithTitleRes(binding: VB, @StringRes titleRes: Int) = setupWithTitle(binding, getString(titleRes))

    fun updateTitle(title: String) {
        supportActionBar?.title = title
    }

    /**
     * Keeps the toolbar clear of the status bar.
     */
    fun applyToolbarInsets() {
        // Does nothing without a toolbar, so call it after setupWithTitle.
        toolbar?.let { bar ->
            ViewCompat.setOnApplyWindowInsetsListener(bar) { view, insets ->
                view.updatePadding(top = insets.systemWindowInsetTop)
                // The insets are returned unconsumed, so other views still receive them.
                insets
            }
        }
    }

    /**
     * Menu items shown in the action bar carry the item id as their view id.
     */
    fun findMenuItemView(itemId: Int): View? = findViewById(itemId)

    fun hideKeyboard() {
        // With nothing focused there is no keyboard window to hide.
        val view = currentFocus ?: return
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun logEvent(name: String, input: Any? = null) {
        analytics.logEvent(name, input)
    }

    fun requestAllPermissions(onGranted: () -> Unit = {}, onDenied: () -> Unit = {}) {
        permissionHelper.requestAllPermissions(onGranted, onDenied)
    }

    fun requestCameraAndStoragePermissions(onGranted: () -> Unit = {}, onDenied: () -> Unit = {}) {
        permissionHelper.requestStorageAndCameraPermissions(onGranted, onDenied)
    }

    /**
     * Asks for the permissions monitoring needs; onForbidden runs when they can no longer be asked.
     */
    fun requestStoragePermissions(onGranted: () -> Unit, onDenied: () -> Unit, onForbidden: () -> Unit) {
        permissionHelper.requestMonitoringPermissions(onGranted, onDenied, onForbidden)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results go on to PermissionHelper, which started the requests.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Called when the enter animation completes; firstEnter is true only the first time.
     */
    open fun onFirstEnter(firstEnter: Boolean) = Unit

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // The flag is cleared after the callback, so overrides see true only on the first
        // completion; a recreated activity starts at true again.
        onFirstEnter(firstEnter)
        firstEnter = false
    }
}

/**
 * Shows or hides the loading overlay, with the message when one is given.
 */
internal fun LoadingBinding.show(isLoading: Boolean, @StringRes messageRes: Int?) {
    loading.isVisible = isLoading
    loadingText.isVisible = messageRes != null
    messageRes?.let { loadingText.setText(it) }
}
