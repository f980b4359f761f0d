package cz.talsator.monitoring.ui.monitoring.slave

import android.content.Intent
import android.os.BatteryManager
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.messenger.models.ControlMessageData
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.monitoring.PlayedCamera
import cz.talsator.monitoring.ui.monitoring.PlayedDevice
import cz.talsator.monitoring.ui.monitoring.signedIn
import cz.talsator.monitoring.ui.waitFor as until
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The baby station's pushes (POST v1/notifications/subject_status) follow the alert switches the parent sets.
 */
@RunWith(RobolectricTestRunner::class)
class AlertGatingTest : BackendJob() {
    /**
     * Keeps request order and reduces each push to its statusType; a body with
     * "statusType":"MOTION_DETECTED" gives MOTION_DETECTED.
     */
    private fun pushes() = backend.received.filter { "v1/notifications/subject_status" in it }
        .map { it.substringAfter("\"statusType\":\"").substringBefore('"') }

    @Test
    fun batteryMotionAndNoisePushOnlyWhenTheirAlertIsOn() = runBlocking {
        val settings = signedIn()
        val subjectId = settings.subject.id
        val parent = PlayedDevice("parent", DeviceRole.MASTER, subjectId, settings.groupId, settings.serverSettings).also { played += it }
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(SlaveService::class.java,
            Intent(app, SlaveService::class.java).putExtra("initial_monitoring_settings", settings)).create().bind()
        val baby = service.get()
        fun alerts(battery: Boolean, motion: Boolean) = runBlocking {
            // The first two flags both follow battery, and motion sets the last. The rest stay
            // true, so the closing noise check runs with the awake alert on.
            parent.parent!!.updateNotificationsSettings(subjectId, ControlMessageData.Notifications(battery, battery, true, true, true, motion))
            waitFor { baby.slaveState.notificationsSettings.value.let { it.batteryLowLevel == battery && it.motionDetected == motion } }
        }
        fun battery(level: Int, status: Int) {
            // The level is out of a scale of 100. Once the service shows it, the 300 ms sleep
            // gives any push time to reach the backend before the next step.
            app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status))
            waitFor { baby.slaveState.battery.value.level == level.toByte() }
            Thread.sleep(300)
        }
        waitFor { "peer CONNECTED" in parent.heard }

        // Battery: low and unplugged alerts off, no push; on, the charger push wins over the low battery one.
        alerts(battery = false, motion = false)
        battery(5, BatteryManager.BATTERY_STATUS_DISCHARGING)
        battery(4, BatteryManager.BATTERY_STATUS_CHARGING)
        // Checked at once, with no wait, so it rests on the sleeps in battery.
        assertEquals(emptyList<String>(), pushes())
        alerts(battery = true, motion = false)
        battery(5, BatteryManager.BATTERY_STATUS_DISCHARGING)
        battery(4, BatteryManager.BATTERY_STATUS_CHARGING)
        // Exactly these two, in this order: 5 % while discharging must give the charger push and
        // no low-battery one, and 4 % while charging the low-battery push.
        waitFor { pushes() == listOf("CHARGER_REQUIRED", "LOW_BATTERY_LEVEL") }

        // Motion: the movement is reported either way, pushed only with the alert on.
        baby.setMonitoringEnabled(true)
        // Frames alternate black and white every 100 ms for up to 5 s and stop at the first
        // reported motion. move itself never fails, so the later waits catch a missing report.
        PlayedCamera.move(5_000) { parent.heard.count { it == "motion MOTION" } == 1 }
        baby.setMonitoringEnabled(false)
        // Monitoring is back off before the alert changes, so the second movement starts from a
        // stopped state.
        waitFor { "motion OFF" in parent.heard }
        alerts(battery = true, motion = true)
        baby.setMonitoringEnabled(true)
        PlayedCamera.move(5_000) { parent.heard.count { it == "motion MOTION" } == 2 }
        // Exactly one, because the first movement, made with the alert off, must not have pushed.
        waitFor { pushes().count { it == "MOTION_DETECTED" } == 1 }

        // Noise at or above the threshold, with the awake alert on.
        baby.setThreshold(0)
        // A threshold of 0 puts any measured level at or above it.
        waitFor { "NOISE_LEVEL_EXCEEDED" in pushes() }
        service.unbind().destroy()
        // Makes the runBlocking block, and so the test method, return Unit, as JUnit requires of a
        // test method.
        Unit
    }

    /**
     * Replaces the imported waitFor, renamed until, within this class. Any failure from it becomes
     * an assertion failure whose message shows the pushes so far and the played parent's heard
     * list.
     */
    private fun waitFor(condition: () -> Boolean) = assertTrue("${pushes()} ${played.firstOrNull()?.heard}", runCatching { until(done = condition) }.isSuccess)
}
