package cz.talsator.monitoring.ui.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.dialogs.FeedbackDialog
import cz.talsator.monitoring.ui.dialogs.UserLocationErrorDialog
import cz.talsator.monitoring.ui.dialogs.UserLocationSuccessDialog
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.settings.AppSettingsActivity.SettingsType
import cz.talsator.monitoring.ui.settings.chatbot.ChatbotFragment
import cz.talsator.monitoring.ui.settings.chatbot.ChatbotImagePickerDialog
import cz.talsator.monitoring.ui.settings.devices.DevicesFragment
import cz.talsator.monitoring.ui.settings.faq.FaqFragment
import cz.talsator.monitoring.ui.settings.feedback.FeedbackFragment
import cz.talsator.monitoring.ui.settings.fragments.AboutFragment
import cz.talsator.monitoring.ui.settings.fragments.AccountFragment
import cz.talsator.monitoring.ui.settings.hotel.HotelFragment
import cz.talsator.monitoring.ui.shown
import cz.talsator.monitoring.ui.tap
import cz.talsator.monitoring.ui.subjects.SubjectsActivity
import cz.talsator.monitoring.ui.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** J26-J30 and the settings list: each settings screen from where its users open it. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest : BackendJob() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(type: SettingsType): ActivityController<AppSettingsActivity> = Robolectric.buildActivity(
        AppSettingsActivity::class.java, Intent(app, AppSettingsActivity::class.java).putExtras(AppSettingsActivity.createArguments(type))
    ).setup()

    private val AppSettingsActivity.screen: Fragment get() = supportFragmentManager.findFragmentById(R.id.container)!!

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    /** Answers the activity's last request for a result. */
    private fun Activity.answer(code: Int, data: Intent?) =
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, code, data)

    @Test
    fun settingsRowsOpenTheirScreens() {
        newUser(registered = true)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putExtras(MainActivity.createTabArguments(MainActivity.MainTabs.SETTINGS))).setup().get()
        val list = main.supportFragmentManager.findFragmentByTag(MainActivity.MainTabs.SETTINGS.title)!!.requireView()
        val rows = linkedMapOf(
            R.id.account to AccountFragment::class, R.id.devices to DevicesFragment::class, R.id.holiday to HotelFragment::class,
            R.id.faq to FaqFragment::class, R.id.chatbot to ChatbotFragment::class, R.id.info to AboutFragment::class,
        )
        for ((row, screen) in rows) {
            list.findViewById<View>(row)!!.performClick()
            val settings = Robolectric.buildActivity(AppSettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            until("${screen.simpleName} shown") { screen.isInstance(settings.screen) }
        }
        assertFalse(list.findViewById<View>(R.id.feedback)!!.isShown)
        list.findViewById<View>(R.id.subjects)!!.performClick()
        assertEquals(SubjectsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun feedbackIsSentAndThanked() {
        newUser(registered = false)
        val activity = open(SettingsType.FEEDBACK).get()
        assertTrue(activity.screen is FeedbackFragment)
        activity.type(R.id.input_email, "parent@example.com")
        activity.type(R.id.input_feedback, "The night light stays on")
        activity.findViewById<View>(R.id.send_feedback)!!.performClick()
        until("thanks shown") { activity.shown<FeedbackDialog>() != null }
        assertTrue(sent("POST v1/feedback").single().let { it.contains("parent@example.com") && it.contains("The night light stays on") })
    }

    @Test
    fun supportChatSendsTheMessageWithAPhoto() {
        newUser(registered = false)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES")
        val activity = open(SettingsType.CHATBOT).get()
        val messageLayout = activity.findViewById<TextInputLayout>(R.id.input_layout_message)!!
        fun pick(button: Int) {
            messageLayout.findViewById<View>(com.google.android.material.R.id.text_input_end_icon)!!.performClick()
            until("picker shown") { activity.shown<ChatbotImagePickerDialog>()?.dialog?.isShowing == true }
            tap(activity.shown<ChatbotImagePickerDialog>()!!.dialog!!.findViewById<View>(button)!!)
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }

        // A camera photo that is not taken is deleted.
        pick(R.id.btn_positive)
        until("camera asked") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val cameraFile = shadowOf(activity).peekNextStartedActivityForResult().intent.getParcelableExtra<Uri>("output")!!
        activity.answer(Activity.RESULT_CANCELED, null)
        until("camera file deleted") { cameraFile in shadowOf(app.contentResolver).deletedUris }

        // A gallery photo goes with the message, encoded.
        val photo = Uri.parse("content://gallery/photo.jpg")
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(jpeg.toByteArray()))
        pick(R.id.btn_negative)
        activity.answer(Activity.RESULT_OK, Intent().setData(photo))
        activity.type(R.id.input_email, "parent@example.com")
        activity.type(R.id.input_message, "The camera picture is dark")
        activity.findViewById<View>(R.id.send)!!.performClick()
        until("thanks shown") { activity.shown<FeedbackDialog>() != null }
        val feedback = sent("POST v1/feedback").single()
        assertTrue(feedback.contains("parent@example.com") && feedback.contains("The camera picture is dark"))
        assertTrue(Regex("\"image\":\"[A-Za-z0-9+/=\\\\n]{8,}\"").containsMatchIn(feedback))
    }

    @Test
    fun holidayPremiumFromTheHotelCode() {
        newUser(registered = true)
        val activity = open(SettingsType.HOTEL).get()
        val scan = activity.findViewById<View>(R.id.scan_hotel_qr_code)!!
        until("scan offered") { scan.isShown }
        fun scanned(code: String) {
            scan.performClick()
            activity.answer(Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
        }
        scanned("""{"uuid":"hotel-0","name":"Other","latitude":1.0,"longitude":2.0}""")
        until("error shown") { activity.shown<UserLocationErrorDialog>() != null }
        scanned("""{"uuid":"hotel-1","name":"Stand-in Hotel","latitude":49.19,"longitude":16.61}""")
        until("success shown") { activity.shown<UserLocationSuccessDialog>() != null }
        assertEquals(2, sent("POST v1/purchase/promotional/hotel").size)
        assertTrue(sent("POST v1/purchase/promotional/hotel").last().contains("hotel-1"))
    }

    @Test
    fun anUnregisteredUserSendsTheHotelTheirEmail() {
        newUser(registered = false)
        val activity = open(SettingsType.HOTEL).get()
        until("invitation offered") { activity.findViewById<View>(R.id.send_hotel_email)!!.isShown }
        assertFalse(activity.findViewById<View>(R.id.scan_hotel_qr_code)!!.isShown)
        activity.type(R.id.input_email, "guest@example.com")
        activity.findViewById<View>(R.id.send_hotel_email)!!.performClick()
        until("thanks shown") { activity.shown<FeedbackDialog>() != null }
        assertTrue(sent("POST v1/hotel/feedback").single().contains("guest@example.com"))
    }

    @Test
    fun faqAnswersOpenAndStayOpenOnRotation() {
        newUser(registered = false)
        val controller = open(SettingsType.FAQ)
        fun answer(i: Int): View {
            val list = controller.get().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.faq_list)!!
            list.measure(0, 0); list.layout(0, 0, 1080, 4000)
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        assertFalse(answer(1).findViewById<View>(R.id.group_answer)!!.isShown)
        answer(1).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(answer(1).findViewById<View>(R.id.answer)!!.isShown)
        controller.recreate()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(answer(1).findViewById<View>(R.id.answer)!!.isShown)
        assertFalse(answer(0).findViewById<View>(R.id.answer)!!.isShown)
    }

    @Test
    fun aboutLinksOpenTheirPages() {
        newUser(registered = false)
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
