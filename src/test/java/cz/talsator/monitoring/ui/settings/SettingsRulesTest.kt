/*
 * Calls the feedback, chat and hotel view models straight from Koin with blank or malformed input
 * and checks that each state names the rule that was broken. It then checks that none of them
 * reached the backend, by comparing the count of received requests before and after. A second test
 * shows a registered chat user needs no email, only a non-blank message.
 */
package cz.talsator.monitoring.ui.settings

import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.idle
import cz.talsator.monitoring.ui.newUser
import cz.talsator.monitoring.ui.settings.chatbot.ChatbotVM
import cz.talsator.monitoring.ui.settings.chatbot.ChatbotVM.FeedbackState as Chat
import cz.talsator.monitoring.ui.settings.feedback.FeedbackVM
import cz.talsator.monitoring.ui.settings.feedback.FeedbackVM.FeedbackState as Form
import cz.talsator.monitoring.ui.settings.hotel.HotelVM
import cz.talsator.monitoring.ui.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** What the feedback form, the support chat and the hotel invitation refuse to send. */
@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest : BackendJob() {
    @Test
    fun blankOrMalformedInputIsRefused() {
        newUser(registered = false)
        val koin = GlobalContext.get()
        // The count is taken before any view model is created, and the last assertion requires it
        // unchanged, so no refused input may reach the backend.
        val posted = backend.received.size
        val form = koin.get<FeedbackVM>()
        // The helper submits, idles the main looper so the view model's work ends, and returns the
        // state. The cases show the order of checks: a blank email is reported even with an empty
        // message.
        fun form(email: String, message: String): Any? { form.submitFeedback(email, "FEEDBACK", message); idle(); return form.state.value }
        assertEquals(Form.EmptyEmail, form(" ", ""))
        assertEquals(Form.WrongEmailFormat, form("parent@", ""))
        assertEquals(Form.EmptyMessage, form("parent@example.com", " "))

        val chat = koin.get<ChatbotVM>()
        // The chat's rules depend on registered, so the test waits until it is known to be false
        // before the email rules are tested.
        waitFor("registration known") { chat.registered.value == false }
        fun chat(email: String, message: String): Any? { chat.sendFeedback(message, email); idle(); return chat.feedbackState.value }
        assertEquals(Chat.EmptyEmail, chat("", ""))
        assertEquals(Chat.WrongEmailFormat, chat("parent.example.com", ""))
        assertEquals(Chat.EmptyMessage, chat("parent@example.com", "  "))

        val hotel = koin.get<HotelVM>()
        idle()
        // For each bad address, validateEmail must set the matching state, and sendHotelEmail is
        // then tried with it, which must post nothing.
        for ((email, state) in listOf(" " to HotelVM.EmailState.EmptyEmail, "guest@x" to HotelVM.EmailState.WrongFormat)) {
            hotel.validateEmail(email)
            assertEquals(state, hotel.emailState.value)
            hotel.sendHotelEmail(email)
            idle()
        }
        assertEquals(posted, backend.received.size)
    }

    @Test
    fun aRegisteredUserChatsWithoutEmail() {
        newUser(registered = true)
        val chat = GlobalContext.get().get<ChatbotVM>()
        waitFor("registration known") { chat.registered.value == true }
        // With registered true an empty email is accepted; only the blank message is refused, and
        // "Thanks" reaches SuccessfullySent.
        chat.sendFeedback(" ", "")
        idle()
        assertEquals(Chat.EmptyMessage, chat.feedbackState.value)
        chat.sendFeedback("Thanks", "")
        waitFor("sent") { chat.feedbackState.value == Chat.SuccessfullySent }
    }
}
