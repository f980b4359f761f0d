package cz.talsator.monitoring.ui.monitoring.master

import android.os.Looper
import app.master.MasterRepositoryImpl
import app.master.RenteTiaCallback
import backend.BackendStandIn
import cz.talsator.monitoring.core.models.MonitorNotificationsSettings
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.messenger.models.ActiveState
import cz.talsator.monitoring.messenger.models.BatteryState
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.ConnectivityState
import cz.talsator.monitoring.messenger.models.MotionState
import cz.talsator.monitoring.messenger.models.StatusMessageData
import cz.talsator.monitoring.ui.monitoring.PlayedDevice
import cz.talsator.monitoring.ui.monitoring.signedIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.webrtc.VideoTrack
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The parent station (J13) as MasterService builds it, MasterRepositoryImpl in the app's Koin, against a baby
 * station the test plays on the backend stand-in's broker.
 */
@RunWith(RobolectricTestRunner::class)
class MasterStationTest {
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

    private var baby: PlayedDevice? = null

    @After
    fun tearDown() {
        baby?.stop()
        stopKoin()
    }

    @Test
    fun parentFindsTheBabyConnectsShowsItsStatusesControlsItAndSaysBye() = runBlocking {
        val settings = signedIn()
        val subjectId = settings.subject.id
        val baby = PlayedDevice("baby", DeviceRole.SLAVE, subjectId, settings.groupId, settings.serverSettings).also { baby = it }
        val shown = CopyOnWriteArrayList<String>()
        val parent = MasterRepositoryImpl(subjectId, settings.serverSettings, settings.extendedDeviceInfo, object : RenteTiaCallback {
            override fun onIntervalChanged(interval: Int) {}
            override fun onMotionDetectionChanged(value: Boolean) {}
            override fun onConnectionStateChanged(connectionState: ConnectionState) { shown += "connection $connectionState" }
            override fun onActiveStateChanged(activeState: ActiveState) { shown += "active $activeState" }
            override fun onByteStateChanged(value: Byte) {}
            override fun onBatteryChanged(battery: StatusMessageData.Battery) { shown += "battery ${battery.level} ${battery.state}" }
            override fun onIntegerStateChanged(value: Int) {}
            override fun onConnectivityStateChanged(connectivityState: ConnectivityState) { shown += "connectivity $connectivityState" }
            override fun onNotificationsSettingsChanged(monitorNotifications: MonitorNotificationsSettings) {}
            override fun onCameraChanged(currentCameraId: String) {}
            override fun onMotionStateChanged(motionState: MotionState) {}
            override fun onVideoTrackChanged(track: VideoTrack?) {}
            override fun onRemoteDeviceIdReceived(deviceId: String) { shown += "baby $deviceId" }
        }, CoroutineScope(Dispatchers.Default))

        // Discovery finds the baby station of the child, and the peer connection comes up on both sides.
        waitFor { "baby baby" in shown && "connection CONNECTED" in shown && "peer CONNECTED" in baby.heard }

        baby.baby!!.updateBattery(StatusMessageData.Battery(80, BatteryState.STATE_CHARGING))
        baby.baby!!.updateConnectivity(ConnectivityState.STATE_WIFI)
        baby.baby!!.updateActiveState(ActiveState.ACTIVE)
        waitFor { listOf("battery 80 STATE_CHARGING", "connectivity STATE_WIFI", "active ACTIVE").all { it in shown } }

        parent.setTorch(50)
        waitFor { "torch 50" in baby.heard }

        parent.stop()
        waitFor { "bye ${settings.extendedDeviceInfo.deviceId}" in baby.heard }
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
