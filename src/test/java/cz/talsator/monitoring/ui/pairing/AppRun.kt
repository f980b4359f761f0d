package cz.talsator.monitoring.ui.pairing

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.models.Capabilities
import cz.talsator.monitoring.device.models.DeviceInfo
import cz.talsator.monitoring.device.models.ExtendedDeviceInfo
import cz.talsator.monitoring.device.models.Server
import cz.talsator.monitoring.messenger.clone.MqttCloneImpl
import cz.talsator.monitoring.messenger.repositories.pairing.ConsumerCallback
import cz.talsator.monitoring.messenger.repositories.pairing.MqttPairingConsumer
import cz.talsator.monitoring.messenger.repositories.pairing.MqttPairingProducer
import cz.talsator.monitoring.messenger.repositories.pairing.ProducerCallback
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.post
import cz.talsator.monitoring.ui.waitFor
import org.junit.After
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A job's screens run as a user runs them: the real Application and Koin graph, against the backend stand-in
 * that the class starts for its tests.
 */
abstract class AppRun : BackendJob() {
    private val phones = mutableListOf<OtherPhone>()

    @After
    fun stopPhones() = phones.forEach { runCatching { it.stop() } }

    val koin get() = GlobalContext.get()

    /** The activity [activity] opens next. */
    fun nextScreen(activity: Activity): String {
        var intent: Intent? = null
        // The system's own intents (a permission request) have no component and are passed over.
        waitFor("an activity started") {
            intent = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }
            intent != null
        }
        return intent!!.component!!.className.substringAfterLast('.')
    }

    fun DialogFragment.text(): String = requireDialog().requireViewById<View>(android.R.id.content).allText()

    private fun View.allText(): String = when (this) {
        is android.widget.TextView -> "$text "
        is android.view.ViewGroup -> (0 until childCount).joinToString("") { getChildAt(it).allText() }
        else -> ""
    }

    fun phone() = OtherPhone().also { phones += it }

    /** A second phone, played by the test with the app's own MQTT pairing classes, and plain HTTP to the backend. */
    inner class OtherPhone {
        private val gson = Gson()
        val id = post("v1/devices", mapOf("deviceType" to "phone", "name" to "Other phone", "capabilities" to "{}"))["uuid"].asString
        val heard = CopyOnWriteArrayList<String>()
        private val clone = MqttCloneImpl(gson, "annie3")
        private val info = ExtendedDeviceInfo(id, DeviceInfo("phone", "Other phone", Capabilities(emptyList(), emptySet(), false)))

        private fun post(path: String, body: Map<String, Any?>) = post(path, gson.toJson(body))

        private fun connect(group: String) {
            clone.connect(Server("127.0.0.1", backend.mqttPort, null, "", ""), id, group, null)
            waitFor("the other phone's MQTT") { clone.isConnected() }
        }

        /** Enters [code] as the app's consumer side does: consumes it, then asks the code's group over MQTT. */
        fun enter(code: String): String {
            val group = post("v1/pairing_codes/consume", mapOf("code" to code, "deviceUUID" to id))["user"].asJsonObject["groupUUID"].asString
            connect(group)
            MqttPairingConsumer(clone, "1").start(group, info, object : ConsumerCallback {
                override fun onError() { heard += "error" }
                override fun onDecline() { heard += "declined" }
                override fun onAccept() { heard += "accepted" }
            })
            return group
        }

        /** Shows a new code, as the producer side does, and answers a request with [accept]. */
        fun showCode(accept: Boolean): String {
            val reply = post("v1/pairing_codes/generate", mapOf("deviceUUID" to id))
            connect(reply["user"].asJsonObject["groupUUID"].asString)
            val producer = MqttPairingProducer(clone, "1")
            producer.start(reply["user"].asJsonObject["groupUUID"].asString, info, object : ProducerCallback {
                override fun onPairingRequested(deviceId: String, deviceName: String) {
                    heard += "request from $deviceId"
                    producer.respond(accept)
                }
                override fun onPairingAccepted() { heard += "paired" }
            })
            return reply["code"].asString
        }

        fun stop() = clone.disconnect()
    }
}
