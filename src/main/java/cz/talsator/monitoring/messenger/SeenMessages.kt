package cz.talsator.monitoring.messenger

import cz.talsator.monitoring.messenger.models.Message

/**
 * Remembers the last [maxMessages] messages with the broker user each arrived through, so that a
 * copy of one message arriving through another broker is dropped.
 */
class SeenMessages(private val maxMessages: Int) {
    /**
     * Insertion order makes keys.first() the oldest. Putting an existing key again does not move
     * it.
     */
    private val messages = LinkedHashMap<Message, String>()

    /**
     * True when the message is new (or comes again through the same broker), false for a copy.
     */
    @Synchronized
    fun register(message: Message, user: String): Boolean {
        // Copies are recognised by Message equality.
        val seenBy = messages[message]
        if (seenBy != null && seenBy != user) return false
        messages[message] = user
        // With maxMessages of zero or less, even this message is removed.
        while (messages.size > maxMessages) messages.remove(messages.keys.first())
        return true
    }

    @Synchronized
    fun clear() = messages.clear()
}
