package cz.talsator.monitoring.ui.monitoring.slave

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import backend.BackendStandIn
import cz.talsator.monitoring.core.repositories.monitoring.helpers.VolumeTransformer
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.ui.monitoring.PlayedDevice
import cz.talsator.monitoring.ui.monitoring.signedIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The baby station (J14) through SlaveService, bound as SlaveActivity binds it, against a parent station the test
 * plays on the backend stand-in's broker.
 */
@RunWith(RobolectricTestRunner::class)
class SlaveStationTest {
    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendStandIn().start()
            System.setProperty("backend.url", backend.baseUrl)
            System.setProperty("connectivity.probe", "127.0.0.1:${backend.port}")
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
            System.clearProperty("backend.url")
            System.clearProperty("connectivity.probe")
        }
    }

    private var parent: PlayedDevice? = null

    @After
    fun tearDown() {
        parent?.stop()
        stopKoin()
    }

    @Test
    fun babyStationAnswersTheParentSendsItsStatusesAppliesItsControlAndSaysBye() = runBlocking {
        val settings = signedIn()
        val subjectId = settings.subject.id
        val parent = PlayedDevice("parent", DeviceRole.MASTER, subjectId, settings.groupId, settings.serverSettings).also { parent = it }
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

        // The parent's noise threshold is applied.
        parent.parent!!.updateAudioThreshold(subjectId, VolumeTransformer.convertThresholdOut(30))
        waitFor { baby.slaveState.intervalSeconds.value == 30 }

        // Ending: the parent gets the bye, the backend the disconnect push.
        service.unbind().destroy()
        waitFor { "bye ${settings.extendedDeviceInfo.deviceId}" in parent.heard && backend.received.any { "MONITORING_ENDED_BY_CHILD_DEVICE" in it } }
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(condition())
    }
}
