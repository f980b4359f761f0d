/*
 * Converts a Feedback into a FeedbackRequest, copying its fields but always sending an empty log.
 */
package app.monitoring.mapping

import cz.talsator.monitoring.core.models.Feedback
import cz.talsator.monitoring.network.models.FeedbackRequest

fun Feedback.toFeedbackRequest(): FeedbackRequest = FeedbackRequest(
    email,
    log = "",
    message,
    category,
    image
)
