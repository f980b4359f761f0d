/*
 * Opens the settings list in MainActivity and each AppSettingsActivity screen the way a user
 * reaches it, and checks what each screen does. The rows open their fragments, feedback is posted
 * and thanked, FAQ answers expand and stay expanded through recreation, and About links start view
 * intents. The internal top-level helpers can be seen by other tests in the module. They open a
 * screen for a SettingsType, read the shown fragment, type key by key and deliver activity
 * results. Each test starts from newUser, registered or not, against the backend that BackendJob
 * runs.
 */
package cz.talsator.monitoring.ui.settings

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.dialogs.FeedbackDialog
import cz.talsator.monitoring.ui.idle
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.newUser
import cz.talsator.monitoring.ui.settings.AppSettingsActivity.SettingsType
import cz.talsator.monitoring.ui.settings.chatbot.ChatbotFragment
import cz.talsator.monitoring.ui.settings.devices.DevicesFragment
import cz.talsator.monitoring.ui.settings.faq.FaqFragment
import cz.talsator.monitoring.ui.settings.feedback.FeedbackFragment
import cz.talsator.monitoring.ui.settings.fragments.AboutFragment
import cz.talsator.monitoring.ui.settings.fragments.AccountFragment
import cz.talsator.monitoring.ui.settings.hotel.HotelFragment
import cz.talsator.monitoring.ui.shown
import cz.talsator.monitoring.ui.start
import cz.talsator.monitoring.ui.subjects.SubjectsActivity
import cz.talsator.monitoring.ui.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController

/**
 * The getter runs on each read, so it returns the Application of the test that is running now.
 */
internal val app get() = RuntimeEnvironment.getApplication()

/**
 * The extras from createArguments(type) choose the fragment, and setup() runs create, start and
 * resume, so the screen is attached when the controller is returned.
 */
internal fun open(type: SettingsType): ActivityController<AppSettingsActivity> = Robolectric.buildActivity(
    AppSettingsActivity::class.java, Intent(app, AppSettingsActivity::class.java).putExtras(AppSettingsActivity.createArguments(type))
).setup()

/**
 * The !! throws while the container is empty, so this is read only after setup or inside a wait.
 */
internal val AppSettingsActivity.screen: Fragment get() = supportFragmentManager.findFragmentById(R.id.container)!!

/** [text] typed into the field [id] as a user types it: the field focused, a key at a time. */
internal fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.run {
    // Focus comes first, so the field behaves as one a user is typing in.
    requestFocus()
    // One character is appended at a time, and the main looper is idled after each, so watchers
    // see every step: "ab" arrives as "a", then "ab".
    text.forEach { append(it.toString()); idle() }
}

/** Answers the activity's last request for a result. */
internal fun Activity.answer(code: Int, data: Intent?) =
    shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, code, data)

/** The settings list and each settings screen from where its users open it. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest : BackendJob() {
    @Test
    fun settingsRowsOpenTheirScreens() {
        // createTabArguments opens the settings tab directly, and the tab's title is the tag its
        // fragment is found by.
        newUser(registered = true)
        val main = start(MainActivity::class.java, MainActivity.createTabArguments(MainActivity.MainTabs.SETTINGS))
        val list = main.supportFragmentManager.findFragmentByTag(MainActivity.MainTabs.SETTINGS.title)!!.requireView()
        // linkedMapOf keeps insertion order, so rows are clicked in the listed order and a failure
        // names the first screen that did not open.
        val rows = linkedMapOf(
            R.id.account to AccountFragment::class, R.id.devices to DevicesFragment::class, R.id.holiday to HotelFragment::class,
            R.id.faq to FaqFragment::class, R.id.chatbot to ChatbotFragment::class, R.id.info to AboutFragment::class,
        )
        for ((row, screen) in rows) {
            list.findViewById<View>(row)!!.performClick()
            // The click only records an intent on the shadow; building AppSettingsActivity from
            // that intent starts it as the system would, and each pass takes one started intent.
            val settings = Robolectric.buildActivity(AppSettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            waitFor("${screen.simpleName} shown") { screen.isInstance(settings.screen) }
        }
        // For this registered user the feedback row is not shown.
        assertFalse(list.findViewById<View>(R.id.feedback)!!.isShown)
        // Subjects opens its own activity, not an AppSettingsActivity screen, so only the started
        // component is checked.
        list.findViewById<View>(R.id.subjects)!!.performClick()
        assertEquals(SubjectsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // laid out as on a phone, the message field takes focus
    fun feedbackIsSentAndThanked() {
        newUser(registered = false)
        val activity = open(SettingsType.FEEDBACK).get()
        assertTrue(activity.screen is FeedbackFragment)
        activity.type(R.id.input_email, "parent@example.com")
        activity.type(R.id.input_feedback, "The night light stays on")
        activity.findViewById<View>(R.id.send_feedback)!!.performClick()
        waitFor("thanks shown") { activity.shown<FeedbackDialog>() != null }
        // single() fails if the feedback was posted zero times or more than once; the body must
        // carry both typed texts.
        val feedback = sent("POST v1/feedback").single()
        assertTrue(feedback.contains("parent@example.com") && feedback.contains("The night light stays on"))
    }

    @Test
    fun faqAnswersOpenAndStayOpenOnRotation() {
        newUser(registered = false)
        val controller = open(SettingsType.FAQ)
        // The list is looked up again on each call, so after recreate() it reads the new
        // activity's list.
        fun answer(i: Int): View {
            val list = controller.get().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.faq_list)!!
            // A fixed 1080 by 4000 layout makes the RecyclerView bind its first items, without
            // which findViewHolderForAdapterPosition returns null.
            list.measure(0, 0); list.layout(0, 0, 1080, 4000)
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        // Item 1 starts collapsed; the click expands it, and idling the main looper lets the
        // change be applied before the check.
        assertFalse(answer(1).findViewById<View>(R.id.group_answer)!!.isShown)
        answer(1).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(answer(1).findViewById<View>(R.id.answer)!!.isShown)
        // recreate() destroys and rebuilds the activity, so item 1 still showing its answer proves
        // the expanded state survives, while item 0, never clicked, stays collapsed.
        controller.recreate()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(answer(1).findViewById<View>(R.id.answer)!!.isShown)
        assertFalse(answer(0).findViewById<View>(R.id.answer)!!.isShown)
    }

    @Test
    fun aboutLinksOpenTheirPages() {
        newUser(registered = false)
        // The shadow package manager is given an activity that resolves ACTION_VIEW for both
        // addresses, and each click is then checked by the data of the intent it started.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        val facebook = app.getString(R.string.facebook_site)
        val store = "https://play.google.com/store/apps/details?id=cz.talsator.annie3"
        for (url in listOf(facebook, store)) shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser)
        val activity = open(SettingsType.INFO).get()
        activity.findViewById<View>(R.id.facebook)!!.performClick()
        assertEquals(facebook, shadowOf(activity).nextStartedActivity.dataString)
        activity.findViewById<View>(R.id.rate_us)!!.performClick()
        assertEquals(store, shadowOf(activity).nextStartedActivity.dataString)
    }
}
