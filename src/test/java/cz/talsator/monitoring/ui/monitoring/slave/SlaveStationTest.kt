package cz.talsator.monitoring.ui.monitoring.slave

import android.os.Looper
import backend.BackendStandIn
import cz.talsator.monitoring.core.models.MonitorNotificationsSettings
import cz.talsator.monitoring.core.repositories.monitoring.slave.SlaveMonitoringCallback
import cz.talsator.monitoring.core.repositories.monitoring.slave.SlaveMonitoringRepositoryImpl
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.messenger.models.ActiveState
import cz.talsator.monitoring.messenger.models.BatteryState
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.ConnectivityState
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
    fun babyStationConnectsToTheParentAndSendsItsStatuses() = runBlocking {
        val settings = signedIn()
        val subject = settings.subject
        val events = CopyOnWriteArrayList<String>()
        val repo = SlaveMonitoringRepositoryImpl(subject.id, settings.serverSettings, settings.extendedDeviceInfo, object : SlaveMonitoringCallback {
            override fun onAudioLevelChanged(level: Int) { events += "threshold $level" }
            override fun onConnectionStateChanged(state: ConnectionState) { events += "connection $state" }
            override fun onNotificationsSettingsChanged(monitorNotifications: MonitorNotificationsSettings) {}
            override fun onCameraOrientationChanged(cameraOrientation: Orientation) {}
            override fun onMotionDetectionChanged(enabled: Boolean) {}
            override fun onCameraChanged(currentCameraId: String) {}
            override fun onUnitEvent() {}
            override fun onByteStateChanged(value: Byte, flag: Boolean) { events += "torch $value" }
            override fun onConnectivityStateChanged(state: ConnectivityState) {}
            override fun onStopped() {}
            override fun onSpeakingChanged(speaking: Boolean, localVideoTrack: VideoTrack, remoteVideoTrack: VideoTrack) {}
        }, CoroutineScope(Dispatchers.Default))
        val p = PlayedDevice("parent", DeviceRole.MASTER, subject.id, settings.groupId, settings.serverSettings).also { parent = it }
        Thread.sleep(300)
        waitFor { "connection CONNECTED" in events && "peer CONNECTED" in p.heard }
        repo.updateBatteryStatus(StatusMessageData.Battery(80, BatteryState.STATE_CHARGING), false, false)
        repo.setConnectivityState(ConnectivityState.STATE_WIFI)
        repo.setActiveState(ActiveState.ACTIVE, false)
        waitFor { listOf("battery 80 STATE_CHARGING", "connectivity STATE_WIFI", "active ACTIVE").all { it in p.heard } }
        p.parent!!.updateAudioThreshold(subject.id, 40)
        waitFor { events.any { it.startsWith("threshold") } }
        repo.setMotionDetection(true)
        waitFor { p.heard.any { it.startsWith("motion ") } }
        cz.talsator.monitoring.ui.monitoring.PlayedCamera.move(5000) { "motion MOTION" in p.heard }
        Thread.sleep(500)
        println("RECEIVED ${backend.received.filter { "subject_status" in it }}")
        println("EVENTS $events\nHEARD ${p.heard}")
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
