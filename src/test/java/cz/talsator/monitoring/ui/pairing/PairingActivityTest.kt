/*
 * Drives PairingActivity through each way a user can leave it, with a second phone the test plays
 * through AppRun.phone(). This device either shows a code and answers the other phone's request,
 * or enters the other phone's code, or skips pairing as an anonymous user. Each test reaches the
 * start screen through pairingScreen and switches fragments with open. It waits on dialogs with
 * dialog and answers them with press. Outcomes are read from the next activity started, the other
 * phone's heard list, the backend's received requests and the group id stored in UserRepository.
 */
package cz.talsator.monitoring.ui.pairing

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.ui.dialog
import cz.talsator.monitoring.ui.dialogs.ErrorDialog
import cz.talsator.monitoring.ui.dialogs.PairingDeclinedDialog
import cz.talsator.monitoring.ui.dialogs.PairingRequestDialog
import cz.talsator.monitoring.ui.pairing.fragments.consumer.ConsumerFragment
import cz.talsator.monitoring.ui.pairing.fragments.producer.ProducerFragment
import cz.talsator.monitoring.ui.pairing.fragments.start.PairingFragment
import cz.talsator.monitoring.ui.press
import cz.talsator.monitoring.ui.splash
import cz.talsator.monitoring.ui.start
import cz.talsator.monitoring.ui.tap
import cz.talsator.monitoring.ui.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Pairing as the screen a new user reaches after onboarding offers it, with a second phone the test plays. */
@RunWith(RobolectricTestRunner::class)
class PairingActivityTest : AppRun() {

    /** The pairing screen as Splash opens it: the device registered and the messenger connected first. */
    private fun pairingScreen(): PairingActivity {
        splash()
        // The wait ends only once the container holds PairingFragment, so later taps in open()
        // reach its buttons rather than an empty container.
        return start(PairingActivity::class.java).also { a -> waitFor("the start screen") { a.shown() is PairingFragment } }
    }

    /**
     * This is null while nothing is in R.id.container, and the waits treat that as not yet shown.
     */
    private fun PairingActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)

    /**
     * The tap's effect is only accepted once the container holds an instance of screen; the
     * class's simple name, such as "ProducerFragment", labels the wait.
     */
    private fun PairingActivity.open(button: Int, screen: Class<*>) {
        tap(requireViewById<View>(button))
        waitFor(screen.simpleName) { screen.isInstance(shown()) }
    }

    private fun PairingActivity.code(): String {
        val boxes = requireViewById<ViewGroup>(R.id.code_boxes)
        // The first box fills only after the code has arrived, so reading earlier would join empty
        // texts into an empty code.
        waitFor("the code") { (boxes.getChildAt(0) as TextView).text.isNotEmpty() }
        // The code is every box's text joined in layout order.
        return boxes.children.joinToString("") { (it as TextView).text }
    }

    /**
     * setText alone submits nothing; the IME_ACTION_DONE editor action makes the screen handle the
     * input as a keyboard's Done key would.
     */
    private fun PairingActivity.enter(code: String) = requireViewById<EditText>(R.id.input_code).run {
        setText(code)
        onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /**
     * The cast throws if the repository returns anything but Success, which fails the test
     * wherever a group should have been stored.
     */
    private fun storedGroup() = (runBlocking { koin.get<UserRepository>().getGroupId() } as Success).value

    @Test
    fun createCodeAndAcceptTheOtherPhonesRequest() {
        val activity = pairingScreen()
        activity.open(R.id.create_code, ProducerFragment::class.java)
        val other = phone()
        // enter returns the group the other phone got by consuming this device's code, so the
        // check below proves both phones ended in the same group.
        val group = other.enter(activity.code())
        val request = dialog<PairingRequestDialog>(activity)
        assertTrue(request.text().contains("Other phone"))
        request.press()
        waitFor("the other phone paired") { "accepted" in other.heard }
        assertEquals("FullScreenBillingDialogActivity", nextScreen(activity))
        assertEquals(group, storedGroup())
    }

    @Test
    fun enterTheCodeOfThePhoneShowingIt() {
        val other = phone()
        // With accept = true the other phone answers any request itself, so no dialog appears on
        // this device.
        val code = other.showCode(accept = true)
        val activity = pairingScreen()
        activity.open(R.id.enter_code, ConsumerFragment::class.java)
        activity.enter(code)
        assertEquals("MainActivity", nextScreen(activity))
        waitFor("the other phone paired") { "paired" in other.heard }
        // The request the other phone heard must carry this device's id from DeviceStorage, which
        // ties the pairing to this device.
        assertTrue(other.heard.contains("request from ${runBlocking { koin.get<cz.talsator.monitoring.device.storage.DeviceStorage>().getDeviceId() }}"))
    }

    @Test
    fun skipRegistersAnAnonymousUserAndOpensMain() {
        val activity = pairingScreen()
        tap(activity.requireViewById<View>(R.id.skip_pairing))
        assertEquals("MainActivity", nextScreen(activity))
        // Skipping must post a free registration whose body holds "@anonymous-user.anonymous", and
        // a non-empty group must be stored afterwards.
        assertTrue(backend.received.any { it.startsWith("POST v1/users/register/free") && "@anonymous-user.anonymous" in it })
        assertTrue(storedGroup().isNotEmpty())
    }

    @Test
    fun anUnknownCodeIsNotFoundAndADeclinedRequestSaysSo() {
        val other = phone()
        val code = other.showCode(accept = false)
        val activity = pairingScreen()
        activity.open(R.id.enter_code, ConsumerFragment::class.java)
        // The test expects this code to be unknown to the backend, so an ErrorDialog with the
        // not-found message appears and no pairing starts.
        activity.enter("000000")
        val notFound = dialog<ErrorDialog>(activity)
        assertTrue(notFound.text().contains(activity.getString(R.string.error_pairing_code_not_found)))
        notFound.press()

        // The same field is used again after the error is dismissed; the other phone was set to
        // decline, so a PairingDeclinedDialog appears and pressing it returns to the start
        // fragment.
        activity.enter(code)
        dialog<PairingDeclinedDialog>(activity).press()
        waitFor("the start screen again") { activity.shown() is PairingFragment }
    }

    @Test
    fun decliningARequestSendsTheOtherPhoneBack() {
        val activity = pairingScreen()
        activity.open(R.id.create_code, ProducerFragment::class.java)
        val other = phone()
        other.enter(activity.code())
        // Pressing the negative button declines: the other phone hears "declined" and this screen
        // falls back to PairingFragment.
        dialog<PairingRequestDialog>(activity).press(R.id.btn_negative)
        waitFor("the other phone declined") { "declined" in other.heard }
        waitFor("the start screen again") { activity.shown() is PairingFragment }
    }
}
