package cz.talsator.monitoring.ui.settings.chatbot

import cz.talsator.annie3.R

/**
 * The issues the chatbot offers as buttons: the button text and icon, and the answer it gives.
 */
enum class ChatbotIssuesType(val textRes: Int, val iconRes: Int, val messagesRes: List<Int>) {
    CONNECTION(R.string.chatbot_issue_connection, R.drawable.ic_issue, listOf(R.string.chatbot_answer_connection)),
    NOTIFICATIONS(R.string.chatbot_issue_notifications, R.drawable.ic_issue, listOf(R.string.chatbot_answer_notifications)),
    VIDEO(R.string.chatbot_issue_video, R.drawable.ic_issue, listOf(R.string.chatbot_answer_video)),
    SUBSCRIPTION(R.string.chatbot_issue_subscription, R.drawable.ic_issue, listOf(R.string.chatbot_answer_subscription)),
    FACEBOOK_COMMUNITY(R.string.chatbot_issue_community, R.drawable.ic_issue, listOf(R.string.chatbot_answer_community))
}
