/*
 * Declares an abstract MaterialAlertDialogBuilder that adds negative and neutral button setters
 * taking Kotlin lambdas and returning its own type, so calls can be chained. The empty default
 * lambda lets a button be added with no click action.
 */
package cz.talsator.monitoring.ui.dialogs

import android.content.Context
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder

abstract class MaterialAlertDialogWithAnimationBuilder(context: Context): MaterialAlertDialogBuilder(context) {
    abstract fun setNegativeButton(text: CharSequence, onClick: () -> Unit = {}): MaterialAlertDialogWithAnimationBuilder

    abstract fun setNeutralText(text: CharSequence, onClick: () -> Unit = {}): MaterialAlertDialogWithAnimationBuilder

    /**
     * This overload takes a string resource id instead of text, so callers can pass R.string
     * values directly.
     */
    abstract fun setNegativeButton(@StringRes textId: Int, onClick: () -> Unit = {}): MaterialAlertDialogWithAnimationBuilder
}
