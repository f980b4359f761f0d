package cz.talsator.monitoring.ui.access

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import backend.BackendStandIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import cz.talsator.annie3.R
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The backend stand-in for the account tests, and what a user does on the screens. */
object StandIn {
    lateinit var backend: BackendStandIn

    fun start() {
        backend = BackendStandIn().start()
        System.setProperty("backend.url", backend.baseUrl)
        System.setProperty("connectivity.probe", "127.0.0.1:${backend.port}")
    }

    fun stop() {
        backend.stop()
        System.clearProperty("backend.url")
        System.clearProperty("connectivity.probe")
    }

    fun call(method: String, path: String, body: String? = null, token: String? = null) =
        (URL(backend.baseUrl + path).openConnection() as HttpURLConnection).run {
            requestMethod = method
            token?.let { setRequestProperty("Authorization", "Bearer $it") }
            body?.let {
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                outputStream.use { o -> o.write(it.toByteArray()) }
            }
            inputStream.bufferedReader().readText()
        }

    /** [path] posted from another device, with its own device id, as JSON. */
    fun fromOtherDevice(path: String, email: String, password: String): JsonObject {
        val device = JsonParser.parseString(call("POST", "v1/devices", "{}")).asJsonObject["uuid"].asString
        val body = JsonObject().apply {
            addProperty("deviceUUID", device)
            addProperty("username", email)
            addProperty("password", password)
        }
        return JsonParser.parseString(call("POST", path, body.toString())).asJsonObject
    }

    /** An account that some other device registered. */
    fun seed(email: String, password: String) {
        fromOtherDevice("v1/users/register/free", email, password)
    }

    /** The requests the stand-in received since [from]. */
    fun sentSince(from: Int) = backend.received.drop(from)

    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.run {
        requestFocus()
        setText(text)
    }

    /** A tap, a second after the last, as the screens' debounced buttons take it. */
    fun Activity.tap(id: Int) = tap(findViewById<View>(id)!!)

    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The dialog of type [T] that [activity] shows, once it shows it. */
    inline fun <reified T : DialogFragment> dialog(activity: FragmentActivity): T {
        await { activity.supportFragmentManager.fragments.any { it is T } }
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    fun DialogFragment.confirm() = tap((dialog as AlertDialog).findViewById<View>(R.id.btn_positive)!!)

    /** The Google prompt (save password, sign in) answered with [result]. */
    fun FragmentActivity.answerGooglePrompt(result: android.content.Intent? = null) {
        await { shadowOf(this).lastIntentSenderRequest != null }
        val request = shadowOf(this).lastIntentSenderRequest
        activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, result)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
