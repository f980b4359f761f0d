package cz.talsator.monitoring.core.repositories.user

import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.ui.endApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** UserRepositoryImpl's rules for the rating prompt and the questionnaire prompt. */
@RunWith(RobolectricTestRunner::class)
class PromptRulesTest {
    @After
    fun tearDown() = endApp()

    @Test
    fun ratingAndQuestionnaireFollowTheRules() = runBlocking {
        // Creates the Application, and with it the Koin graph read below.
        RuntimeEnvironment.getApplication()
        val repository = GlobalContext.get().get<UserRepository>()
        val storage = GlobalContext.get().get<DeviceStorage>()
        // A Failure throws ClassCastException and fails the test.
        suspend fun rating() = (repository.shouldShowRatingDialog() as Success).value
        suspend fun session(ms: Long) = (repository.checkMonitorSession(ms) as Success).value

        // Remote config defaults: one session of at least 5 ms, store review enabled.
        assertFalse(rating())
        // 4 ms is below the 5 ms minimum, so the session is not counted.
        assertFalse(session(4))
        assertFalse(rating())
        // 5 ms meets the minimum, so this session counts.
        assertTrue(session(5))
        assertTrue(rating())
        repository.clearStoredState() // the prompt answered "yes": sessions counted afresh
        assertFalse(rating())
        // Its result is not checked. Only the effect of the rate timestamp matters below.
        session(5)
        repository.updateRateTimestamp() // dismissed: rated
        session(5)
        assertFalse(rating())

        suspend fun questionnaire() = (repository.checkQuestionnaireAlert() as Success).value
        // Start and cancel counts read 1 before anything is stored; every start adds one.
        val asked = (1..9).filter { storage.incrementQuestionnaireAppStartCount(); questionnaire() }
        // After n starts the count is n + 1, so the prompt comes at every third count.
        assertEquals(listOf(2, 5, 8), asked) // counts 3, 6, 9
        repository.clearQuestionnaireCount() // cancelled once: asked again
        // The count starts over after a cancel, so two starts bring it back to 3.
        repeat(2) { storage.incrementQuestionnaireAppStartCount() }
        assertTrue(questionnaire())
        repository.clearQuestionnaireCount() // cancelled twice: never again
        // After the second cancel, the prompt stays off whatever the count.
        repeat(3) { storage.incrementQuestionnaireAppStartCount() }
        assertFalse(questionnaire())
        repository.removeQuestionnaireRecurrence()
        // Recurrence removed, so two starts bring the prompt back.
        repeat(2) { storage.incrementQuestionnaireAppStartCount() }
        assertTrue(questionnaire())
        repository.disableQuestionnaire() // done: never again
        // Disabled, the prompt stays off even without further starts.
        assertFalse(questionnaire())
    }
}
