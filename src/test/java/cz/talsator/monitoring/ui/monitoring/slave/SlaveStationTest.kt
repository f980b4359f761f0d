package cz.talsator.monitoring.ui.monitoring.slave

import android.content.Intent
import android.media.AudioManager
import android.os.BatteryManager
import cz.talsator.monitoring.core.repositories.monitoring.helpers.VolumeTransformer
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.monitoring.PlayedDevice
import cz.talsator.monitoring.ui.monitoring.signedIn
import cz.talsator.monitoring.ui.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The baby station through SlaveService, bound as SlaveActivity binds it, against a parent station the test
 * plays on the backend stand-in's broker.
 */
@RunWith(RobolectricTestRunner::class)
class SlaveStationTest : BackendJob() {
    @Test
    fun babyStationAnswersTheParentSendsItsStatusesAppliesItsControlAndSaysBye() = runBlocking {
        val settings = signedIn()
        val subjectId = settings.subject.id
        val parent = PlayedDevice("parent", DeviceRole.MASTER, subjectId, settings.groupId, settings.serverSettings).also { played += it }
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(SlaveService::class.java,
            Intent(app, SlaveService::class.java).putExtra("initial_monitoring_settings", settings)).create().bind()
        val baby = service.get()

        // The baby station announces itself; the parent finds it and the peer connection comes up on both sides.
        waitFor { baby.slaveState.connectionState.value == ConnectionState.CONNECTED && "peer CONNECTED" in parent.heard }

        // Its statuses reach the parent: battery from the system's broadcast, the (silent) room's active state.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        waitFor { "battery 80 STATE_CHARGING" in parent.heard && "active INACTIVE" in parent.heard }

        // The active state goes out only when it changes: the silent room's INACTIVE once, however many levels follow.
        val levels = parent.heard.count { it.startsWith("audioLevel") }
        waitFor { parent.heard.count { it.startsWith("audioLevel") } >= levels + 3 }
        assertEquals(1, parent.heard.count { it == "active INACTIVE" })

        // The parent's noise threshold is applied.
        parent.parent!!.updateAudioThreshold(subjectId, VolumeTransformer.convertThresholdOut(30))
        waitFor { baby.slaveState.intervalSeconds.value == 30 }

        // The phone is kept awake for the whole session, not only its first ten seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11))
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)

        // Ending: the parent gets the bye, the backend the disconnect push; the phone's audio mode is given back.
        service.unbind().destroy()
        waitFor { "bye ${settings.extendedDeviceInfo.deviceId}" in parent.heard && backend.received.any { "MONITORING_ENDED_BY_CHILD_DEVICE" in it } }
        assertEquals(AudioManager.MODE_NORMAL, app.getSystemService(AudioManager::class.java)!!.mode)
    }
}
