/*
 * Bundles a feedback submission as five non-null strings, including log text and image.
 */
package cz.talsator.monitoring.network.models

data class FeedbackRequest(
    val email: String,
    val log: String,
    val message: String,
    val problem: String,
    val image: String,
)
