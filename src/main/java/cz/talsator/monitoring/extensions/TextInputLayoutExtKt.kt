/*
 * Sets, formats and clears errors on a text input layout, and marks its hint as required.
 */
package cz.talsator.monitoring.extensions

import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputLayout

fun TextInputLayout.clearError() {
    error = null
    isErrorEnabled = false
}

fun TextInputLayout.appendRequiredMark() {
    // Each call appends again, so calling it twice turns "Name" into "Name * *".
    hint = "$hint *"
}

fun TextInputLayout.setErrorMessage(
    isValid: Boolean,
    message: String?
) {
    error = if (isValid) null else message
}

fun TextInputLayout.setErrorResource(@StringRes stringRes: Int) {
    error = context.getString(stringRes)
    isErrorEnabled = true
}

fun TextInputLayout.setFormattedError(@StringRes stringRes: Int, params: Any) {
    // The resource string is a format pattern, and the single params value fills it.
    error = context.getString(stringRes).format(params)
    isErrorEnabled = true
}
