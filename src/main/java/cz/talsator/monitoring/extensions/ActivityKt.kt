/*
 * Extension functions that let activities launch or restart other activities with optional extras,
 * read a typed extra, set window brightness, lock phones to portrait and show dialogs without
 * duplicates. Error dialogs pass through showDialogOnce, which compares the class names of added
 * fragments. The no-internet dialog is instead looked up by its tag.
 */
package cz.talsator.monitoring.extensions

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.BaseActivity
import cz.talsator.monitoring.ui.dialogs.BaseDialogFragment
import cz.talsator.monitoring.ui.dialogs.ErrorDialog
import cz.talsator.monitoring.ui.dialogs.NoInternetDialog
import java.io.Serializable

/**
 * T is not reified, so the cast only checks Serializable; a value of another Serializable type
 * passes here and fails later where the caller uses it as T.
 */
@Suppress("UNCHECKED_CAST")
fun <T: Serializable> AppCompatActivity.getSerializableExtra(key: String): T? =
    intent?.extras?.getSerializable(key) as? T

fun FragmentActivity.describeBackStack(): String {
    val fragmentManager = supportFragmentManager
    return "${fragmentManager.backStackEntryCount} ${fragmentManager.fragments}"
}

fun <T : AppCompatActivity> AppCompatActivity.startActivity(target: Class<T>, bundle: Bundle? = null) {
    startActivity(
        Intent(this, target).apply {
            bundle?.let { putExtras(it) }
        }
    )
}

fun <T : AppCompatActivity> AppCompatActivity.restartActivity(target: Class<T>, bundle: Bundle? = null) {
    // Clears the current task so target becomes its root, then finishes this activity as well.
    startActivity(
        Intent.makeRestartActivityTask(Intent(this, target).component).apply {
            bundle?.let { putExtras(it) }
        }
    )
    finish()
}

fun AppCompatActivity.setScreenBrightness(screenBrightness: Float) {
    window?.attributes?.let { params ->
        params.screenBrightness = screenBrightness
        // The window only picks up changed layout params when they are set again
        window.attributes = params
    }
}

fun BaseActivity<*>.showDialogOnce(dialogFragment: BaseDialogFragment) {
    val fragmentName = dialogFragment::class.simpleName
    supportFragmentManager.fragments.forEach {
        // This return exits showDialogOnce itself, so any added fragment with the same class name
        // blocks the dialog.
        if (fragmentName == it::class.simpleName) return
    }

    dialogFragment.showDialog(supportFragmentManager)
}

fun AppCompatActivity.lockOrientationOnPhone() {
    // Tablets, as flagged by the is_tablet resource, keep their orientation.
    if (!resources.getBoolean(R.bool.is_tablet)) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

fun BaseActivity<*>.showErrorDialog(@StringRes messageRes: Int = R.string.error_general_shared) {
    showDialogOnce(ErrorDialog(messageRes))
}

fun BaseActivity<*>.showNoInternetDialog(
    @StringRes messageRes: Int = R.string.try_again_button,
    action: () -> Unit = {}
) {
    val tag = NoInternetDialog::class.java.simpleName
    (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.let { existingDialog ->
        if (existingDialog.dialog?.isShowing == true) {
            return
        }
    }

    NoInternetDialog(messageRes).apply {
        setCallback(action)
        show(supportFragmentManager, tag)
    }
}
