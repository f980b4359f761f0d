package cz.talsator.monitoring.ui.access

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.idle
import cz.talsator.monitoring.ui.post
import cz.talsator.monitoring.ui.tap
import cz.talsator.monitoring.ui.waitFor
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the account tests do with the backend stand-in, and what a user does on the screens. */
object StandIn {
    /** [path] posted from another device, with its own device id, as JSON. */
    fun fromOtherDevice(path: String, email: String, password: String): JsonObject {
        // A device is registered first, because each request body needs a deviceUUID.
        val device = post("v1/devices", "{}")["uuid"].asString
        val body = JsonObject().apply {
            addProperty("deviceUUID", device)
            addProperty("username", email)
            addProperty("password", password)
        }
        return post(path, body.toString())
    }

    /** An account that some other device registered. */
    fun seed(email: String, password: String) {
        // Sent from another device, so this device stays unregistered for the account.
        fromOtherDevice("v1/users/register/free", email, password)
    }

    /** The requests the stand-in received since [from]. */
    fun sentSince(from: Int) = BackendJob.backend.received.drop(from)

    /**
     * The clock moves 100 ms each round, so delayed work such as toasts runs. Over 200 rounds that
     * is up to 20 s of app time.
     */
    fun await(condition: () -> Boolean) = waitFor(step = Duration.ofMillis(100), done = condition)

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.run {
        // Focus comes before the text, as when a user types into the field.
        requestFocus()
        setText(text)
    }

    /** A tap, a second after the last, as the screens' debounced buttons take it. */
    fun Activity.tap(id: Int) = tap(findViewById<View>(id)!!)

    /** The Google prompt (save password, sign in) answered with [result]. */
    fun FragmentActivity.answerGooglePrompt(result: android.content.Intent? = null) {
        // Waits until the screen has launched its IntentSender request.
        await { shadowOf(this).lastIntentSenderRequest != null }
        val request = shadowOf(this).lastIntentSenderRequest
        // The result goes to the request's own code, so the screen's launcher callback gets it. A
        // null result is an OK with no data.
        activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, result)
        idle()
    }
}
