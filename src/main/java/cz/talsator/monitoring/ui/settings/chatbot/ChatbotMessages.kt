package cz.talsator.monitoring.ui.settings.chatbot

import cz.talsator.annie3.R

/**
 * Fixed sequences of chatbot messages, shown one bubble per string.
 */
enum class ChatbotMessages(val messagesRes: List<Int>) {
    /**
     * INTRO holds one string, so it shows as a single bubble.
     */
    INTRO(listOf(R.string.chatbot_support))
}
