package cz.talsator.monitoring.ui.dialogs

import android.content.Context
import androidx.annotation.StringRes
import g2.b_2

abstract class MaterialAlertDialogWithAnimationBuilder(context: Context): b_2(context) {
    /**
     * The empty onClick default lets callers add a button that only closes the dialog.
     */
    abstract fun setNegativeButton(text: CharSequence, onClick: () -> Unit = {}): MaterialAlertDialogWithAnimationBuilder

    abstract fun setNeutralButton(text: CharSequence, onClick: () -> Unit = {}): MaterialAlertDialogWithAnimationBuilder

    /**
     * The resource-id overload has the same no-op default as the text version.
     */
    abstract fun setNegativeButton(@StringRes textId: Int, onClick: () -> Unit = {}): MaterialAlertDialogWithAnimationBuilder
}
