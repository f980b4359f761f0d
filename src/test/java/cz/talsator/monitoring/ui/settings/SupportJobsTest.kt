/*
 * Drives the support chat and the hotel holiday premium through their settings screens and checks
 * what reaches the backend. Each test makes a user with newUser, registered or not, then opens the
 * settings activity on one section with open. It then plays the system's part: it answers started
 * activities with answer, types into fields and waits for dialogs with waitFor and shown. Each
 * test ends by reading the requests back with sent, by method and path, so the assertions cover
 * what the screen posted as well as what it showed.
 */
package cz.talsator.monitoring.ui.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.dialogs.FeedbackDialog
import cz.talsator.monitoring.ui.dialogs.UserLocationErrorDialog
import cz.talsator.monitoring.ui.dialogs.UserLocationSuccessDialog
import cz.talsator.monitoring.ui.idle
import cz.talsator.monitoring.ui.newUser
import cz.talsator.monitoring.ui.settings.AppSettingsActivity.SettingsType
import cz.talsator.monitoring.ui.settings.chatbot.ChatbotImagePickerDialog
import cz.talsator.monitoring.ui.shown
import cz.talsator.monitoring.ui.tap
import cz.talsator.monitoring.ui.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** Support chat and holiday premium, from their settings screens. */
@RunWith(RobolectricTestRunner::class)
class SupportJobsTest : BackendJob() {
    @Test
    fun supportChatSendsTheMessageWithAPhoto() {
        newUser(registered = false)
        // Every permission either picker branch could ask for is granted up front, so neither
        // branch stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES")
        // The controller is kept so the screen can be recreated later, as a turn of the phone
        // would.
        val controller = open(SettingsType.CHATBOT)
        // This is a var because recreation replaces the activity, and pick reads whichever
        // activity is current through the closure.
        var activity = controller.get()
        // Opens the picker from the message field's end icon and taps one of its buttons:
        // btn_positive leads to the camera, btn_negative to the gallery.
        fun pick(button: Int) {
            activity.findViewById<TextInputLayout>(R.id.input_layout_message)!!
                .findViewById<View>(com.google.android.material.R.id.text_input_end_icon)!!.performClick()
            waitFor("picker shown") { activity.shown<ChatbotImagePickerDialog>()?.dialog?.isShowing == true }
            tap(activity.shown<ChatbotImagePickerDialog>()!!.dialog!!.findViewById<View>(button)!!)
            // Runs the work queued by the click, so the caller's checks see any activity it
            // started.
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }

        // A camera photo that is not taken is deleted; the screen turned meanwhile does not open the camera again.
        pick(R.id.btn_positive)
        waitFor("camera asked") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // The "output" extra is the Uri the camera would write to; it is kept to check that it
        // gets deleted.
        val cameraFile = shadowOf(activity).peekNextStartedActivityForResult().intent.getParcelableExtra<Uri>("output")!!
        activity = controller.recreate().get()
        idle()
        // Drains every started-for-result intent; exactly one means the recreated screen did not
        // ask for the camera a second time.
        val asked = generateSequence { shadowOf(activity).nextStartedActivityForResult }.toList()
        assertEquals(1, asked.size)
        // The cancel goes to the recreated activity, which must still know about the pending file
        // and delete it.
        shadowOf(activity).receiveResult(asked.single().intent, Activity.RESULT_CANCELED, null)
        waitFor("camera file deleted") { cameraFile in shadowOf(app.contentResolver).deletedUris }

        // A gallery photo goes with the message, encoded.
        val photo = Uri.parse("content://gallery/photo.jpg")
        // An 8 by 8 bitmap compressed to JPEG gives real image bytes for the app to read and
        // encode.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(jpeg.toByteArray()))
        pick(R.id.btn_negative)
        activity.answer(Activity.RESULT_OK, Intent().setData(photo))
        activity.type(R.id.input_email, "parent@example.com")
        activity.type(R.id.input_message, "The camera picture is dark")
        activity.findViewById<View>(R.id.send)!!.performClick()
        waitFor("thanks shown") { activity.shown<FeedbackDialog>() != null }
        val feedback = sent("POST v1/feedback").single()
        assertTrue(feedback.contains("The camera picture is dark") && feedback.contains("parent@example.com"))
        // The image field must hold at least 8 Base64 characters, and the class also admits a
        // backslash with n, so line breaks escaped in the JSON still match.
        assertTrue(Regex("\"image\":\"[A-Za-z0-9+/=\\\\n]{8,}\"").containsMatchIn(feedback))
    }

    @Test
    fun holidayPremiumFromTheHotelCode() {
        // Only a registered user is offered the scanner; the last test checks the other case.
        newUser(registered = true)
        val activity = open(SettingsType.HOTEL).get()
        val scan = activity.findViewById<View>(R.id.scan_hotel_qr_code)!!
        waitFor("scan offered") { scan.isShown }
        fun scanned(code: String) {
            scan.performClick()
            // The scanner is declared in the manifest, so Android opens it.
            assertNotNull(app.packageManager.resolveActivity(shadowOf(activity).peekNextStartedActivityForResult().intent, 0))
            activity.answer(Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
        }
        scanned("""{"uuid":"hotel-0","name":"Other","latitude":1.0,"longitude":2.0}""")
        waitFor("error shown") { activity.shown<UserLocationErrorDialog>() != null }
        // Both scans reach the backend, as the two posts below show, so the first code's error
        // dialog follows its request; the last post carries hotel-1.
        scanned("""{"uuid":"hotel-1","name":"Stand-in Hotel","latitude":49.19,"longitude":16.61}""")
        waitFor("success shown") { activity.shown<UserLocationSuccessDialog>() != null }
        assertEquals(2, sent("POST v1/purchase/promotional/hotel").size)
        assertTrue(sent("POST v1/purchase/promotional/hotel").last().contains("hotel-1"))
    }

    @Test
    fun anUnregisteredUserSendsTheHotelTheirEmail() {
        newUser(registered = false)
        val activity = open(SettingsType.HOTEL).get()
        waitFor("invitation offered") { activity.findViewById<View>(R.id.send_hotel_email)!!.isShown }
        // Without registration, the scan button stays hidden and the email invitation takes its
        // place.
        assertFalse(activity.findViewById<View>(R.id.scan_hotel_qr_code)!!.isShown)
        activity.type(R.id.input_email, "guest@example.com")
        activity.findViewById<View>(R.id.send_hotel_email)!!.performClick()
        waitFor("thanks shown") { activity.shown<FeedbackDialog>() != null }
        assertTrue(sent("POST v1/hotel/feedback").any { it.contains("guest@example.com") })
    }
}
