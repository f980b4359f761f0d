/*
 * Checks when Home shows the rating and questionnaire prompts, and what answering each one stores.
 * The rating test records one session through UserRepository and opens Home. It confirms the
 * dialog, then opens Home again after another session and expects no second prompt. The
 * questionnaire test raises the stored start count and builds MonitoringViewModel after each
 * increase. It uses subjectsUpdated as the sign that the questionnaire is due. It then shows
 * QuestionnaireDialog directly on Home to check the cancel count, the opened link and the done
 * flag.
 */
package cz.talsator.monitoring.ui.main

import android.content.Intent
import app.main.MonitoringViewModel
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.models.BuildType
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.dialogs.QuestionnaireDialog
import cz.talsator.monitoring.ui.dialogs.RateUsDialog
import cz.talsator.monitoring.ui.newUser
import cz.talsator.monitoring.ui.press
import cz.talsator.monitoring.ui.shown
import cz.talsator.monitoring.ui.start
import cz.talsator.monitoring.ui.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rating prompt on Home after a long enough session, and the questionnaire prompt when the start count reaches 3. */
@RunWith(RobolectricTestRunner::class)
class PromptsJobTest : BackendJob() {
    private fun home() = start(MainActivity::class.java)

    @Test
    fun homeAsksForARatingAfterALongSessionOnce() = runBlocking {
        newUser(registered = true)
        val koin = GlobalContext.get()
        val storage = koin.get<DeviceStorage>()
        // The session must be reported as counted (Success carrying true), or Home would have
        // nothing to prompt for.
        assertTrue(koin.get<UserRepository>().checkMonitorSession(60_000).let { it is cz.talsator.monitoring.device.Success && it.value })

        val main = home()
        // The dialog's window must actually be showing, not just the fragment added.
        waitFor("rating asked") { main.shown<RateUsDialog>()?.dialog?.isShowing == true }
        main.shown<RateUsDialog>()!!.press(R.id.btn_positive)
        waitFor("rating stored") { runBlocking { storage.isRated() } }
        // Rating also resets the stored session count to zero.
        assertEquals(0, storage.getMonitorSessionsCount())

        // Rated: later sessions bring no prompt.
        koin.get<UserRepository>().checkMonitorSession(60_000)
        val again = home()
        // Absence cannot be waited for, so pending main-thread work is run once before checking
        // that no dialog was added.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(again.shown<RateUsDialog>())
    }

    @Test
    fun theQuestionnaireIsAskedOnEveryThirdCountedStart() = runBlocking {
        newUser(registered = true)
        val koin = GlobalContext.get()
        val storage = koin.get<DeviceStorage>()
        // Builds the view model with eleven Koin dependencies and a release, non-test BuildType.
        // Each call builds a new instance that reads the stored count as it stands.
        fun started() = MonitoringViewModel(koin.get(), koin.get(), koin.get(), koin.get(), koin.get(), koin.get(), koin.get(),
            koin.get(), koin.get(), koin.get(), koin.get(), BuildType(isDebug = false, isTest = false))
        storage.incrementQuestionnaireAppStartCount()
        val second = started()
        storage.incrementQuestionnaireAppStartCount()
        val third = started()
        // The third instance follows the second increment and must set subjectsUpdated.
        waitFor("questionnaire due") { third.subjectsUpdated.value != null }
        // This is checked only after the third instance reacted, giving the second instance the
        // same time to react and stay null.
        assertNull(second.subjectsUpdated.value)

        // Later: cancel is counted; OK opens the questionnaire and it is done.
        val main = home()
        QuestionnaireDialog().show(main.supportFragmentManager, null)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The count is read before pressing, so the check is relative to whatever earlier prompts
        // left.
        val cancels = storage.getQuestionnaireCancelledCount()
        main.shown<QuestionnaireDialog>()!!.press(R.id.btn_negative)
        waitFor("cancel counted") { runBlocking { storage.getQuestionnaireCancelledCount() } == cancels + 1 }
        QuestionnaireDialog().show(main.supportFragmentManager, null)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        main.shown<QuestionnaireDialog>()!!.press(R.id.btn_positive)
        // The positive answer starts a VIEW intent whose data is the questionnaire_url string
        // resource.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(main.getString(R.string.questionnaire_url), opened.dataString)
        waitFor("questionnaire done") { runBlocking { storage.isQuestionnaireDone() } }
        // Once the questionnaire is done, the alert check returns false. The cast fails the test
        // if it returns anything other than Success.
        assertFalse((koin.get<UserRepository>().checkQuestionnaireAlert() as cz.talsator.monitoring.device.Success).value)
    }
}
