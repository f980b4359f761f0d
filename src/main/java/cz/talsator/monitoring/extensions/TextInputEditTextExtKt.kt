/*
 * Masks typed characters by replacing the field's transformation method with a password one.
 */
package cz.talsator.monitoring.extensions

import android.text.method.PasswordTransformationMethod
import com.google.android.material.textfield.TextInputEditText

fun TextInputEditText.maskPassword() {
    transformationMethod = PasswordTransformationMethod()
}
