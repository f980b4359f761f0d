package cz.talsator.monitoring.ui.settings.chatbot

import cz.talsator.annie3.R

/**
 * The issues the chatbot offers as buttons: the button text and icon, and the answer it gives.
 */
enum class ChatbotIssuesType(val textRes: Int, val iconRes: Int, val messagesRes: List<Int>) {
    /**
     * Each question uses the answer string of the same FAQ number; the numbers do not follow the
     * enum order.
     */
    PAIRING(R.string.faq_question_3, R.drawable.ic_issue, listOf(R.string.faq_answer_3)),
    CONNECTION(R.string.faq_question_12, R.drawable.ic_issue, listOf(R.string.faq_answer_12)),
    CHARGING(R.string.faq_question_11, R.drawable.ic_issue, listOf(R.string.faq_answer_11)),
    SUBSCRIPTION(R.string.faq_question_16, R.drawable.ic_issue, listOf(R.string.faq_answer_16)),
    /**
     * This entry uses other strings than the FAQ; all entries share one icon.
     */
    FACEBOOK_COMMUNITY(R.string.about_facebook, R.drawable.ic_issue, listOf(R.string.chatbot_join_group))
}
