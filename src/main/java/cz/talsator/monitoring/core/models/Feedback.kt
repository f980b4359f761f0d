/*
 * Holds a feedback message and category; email and image default to empty strings.
 */
package cz.talsator.monitoring.core.models

data class Feedback(
    val message: String,
    val category: String,
    val email: String = "",
    val image: String = ""
)
