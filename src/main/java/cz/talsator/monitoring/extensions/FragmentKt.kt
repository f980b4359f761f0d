/*
 * Fragment-side counterparts of the activity helpers, which forward to the host activity and do
 * nothing when it is missing or not of the expected type. Error and success dialogs go through
 * showDialog, so they share the activity's class-name duplicate check.
 */
package cz.talsator.monitoring.extensions

import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.BaseActivity
import cz.talsator.monitoring.ui.BaseFragment
import cz.talsator.monitoring.ui.dialogs.BaseDialogFragment
import cz.talsator.monitoring.ui.dialogs.ErrorDialog
import cz.talsator.monitoring.ui.dialogs.SuccessDialog

fun Fragment.startActivityIfResolvable(intent: Intent) {
    // requireActivity throws when the fragment is detached, unlike the other helpers here, which
    // skip.
    with(requireActivity().packageManager) {
        if (intent.resolveActivity(this) != null) {
            startActivity(intent)
        }
    }
}

/**
 * The as? cast makes this do nothing when there is no host or it is not an AppCompatActivity.
 */
fun <T : AppCompatActivity> Fragment.startActivity(target: Class<T>, bundle: Bundle? = null) {
    (activity as? AppCompatActivity)?.startActivity(target, bundle)
}

fun <T : AppCompatActivity> Fragment.restartActivity(target: Class<T>, bundle: Bundle? = null) {
    (activity as? AppCompatActivity)?.restartActivity(target, bundle)
}

fun BaseFragment<*>.showDialog(dialog: BaseDialogFragment) {
    if (activity is BaseActivity<*>) {
        (activity as BaseActivity<*>).showDialogOnce(dialog)
    }
}

fun BaseFragment<*>.showNoInternetDialog(
    @StringRes messageRes: Int = R.string.try_again_button,
    action: () -> Unit = {}
) {
    // Copying activity into a local val lets the type check below smart-cast it.
    val activity = activity ?: return
    if (activity is BaseActivity<*>) {
        activity.showNoInternetDialog(messageRes = messageRes, action = action)
    }
}

fun BaseFragment<*>.showErrorDialog(@StringRes messageRes: Int = R.string.error_general_shared) {
    showDialog(ErrorDialog(messageRes))
}

fun BaseFragment<*>.showSuccessDialog(
    @StringRes titleRes: Int,
    @StringRes buttonRes: Int = R.string.done
) {
    showDialog(SuccessDialog(titleRes, buttonRes))
}
