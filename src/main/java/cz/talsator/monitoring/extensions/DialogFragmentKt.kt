/*
 * Shows a dialog fragment with no tag, so it cannot later be found with findFragmentByTag.
 */
package cz.talsator.monitoring.extensions

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

fun DialogFragment.showDialog(supportFragmentManager: FragmentManager) {
    show(supportFragmentManager, null)
}
