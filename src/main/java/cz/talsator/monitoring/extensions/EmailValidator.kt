/*
 * Matches email text against Patterns.EMAIL_ADDRESS through an object, a top-level function and a
 * String extension.
 */
package cz.talsator.monitoring.extensions

import android.util.Patterns

object EmailValidator {
    fun isValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

fun isValid(email: String): Boolean = EmailValidator.isValid(email)

fun String.isValidEmail(): Boolean = EmailValidator.isValid(this)
