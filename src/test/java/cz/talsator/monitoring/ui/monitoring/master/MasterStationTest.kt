package cz.talsator.monitoring.ui.monitoring.master

import android.os.Looper
import app.master.MasterRepositoryImpl
import app.master.RenteTiaCallback
import backend.BackendStandIn
import cz.talsator.monitoring.core.models.MonitorNotificationsSettings
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.Subject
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
    fun parentStationFindsTheBabyConnectsAndShowsItsStatuses() = runBlocking {
        org.robolectric.shadows.ShadowLog.stream = System.out
        timber.log.Timber.plant(timber.log.Timber.DebugTree())
        val settings = signedIn()
        val subject = settings.subject
        val b = PlayedDevice("baby", DeviceRole.SLAVE, subject.id, settings.groupId, settings.serverSettings).also { baby = it }
        val events = CopyOnWriteArrayList<String>()
        val repo = MasterRepositoryImpl(subject.id, settings.serverSettings, settings.extendedDeviceInfo, object : RenteTiaCallback {
            override fun onIntervalChanged(interval: Int) {}
            override fun onMotionDetectionChanged(value: Boolean) {}
            override fun onConnectionStateChanged(connectionState: ConnectionState) { events += "connection $connectionState" }
            override fun onActiveStateChanged(activeState: ActiveState) { events += "active $activeState" }
            override fun onByteStateChanged(value: Byte) {}
            override fun onBatteryChanged(battery: StatusMessageData.Battery) { events += "battery ${battery.level} ${battery.state}" }
            override fun onIntegerStateChanged(value: Int) {}
            override fun onConnectivityStateChanged(connectivityState: ConnectivityState) { events += "connectivity $connectivityState" }
            override fun onNotificationsSettingsChanged(monitorNotifications: MonitorNotificationsSettings) {}
            override fun onCameraChanged(currentCameraId: String) {}
            override fun onMotionStateChanged(motionState: MotionState) { events += "motion $motionState" }
            override fun onVideoTrackChanged(track: VideoTrack?) {}
            override fun onRemoteDeviceIdReceived(deviceId: String) { events += "remote $deviceId" }
        }, CoroutineScope(Dispatchers.Default))
        waitFor { "connection CONNECTED" in events && "peer CONNECTED" in b.heard }
        b.baby!!.updateBattery(StatusMessageData.Battery(80, BatteryState.STATE_CHARGING))
        b.baby!!.updateConnectivity(ConnectivityState.STATE_WIFI)
        b.baby!!.updateActiveState(ActiveState.ACTIVE)
        waitFor { listOf("battery 80 STATE_CHARGING", "connectivity STATE_WIFI", "active ACTIVE").all { it in events } }
        repo.setTorch(50)
        waitFor { "torch 50" in b.heard }
        println("EVENTS $events\nHEARD ${b.heard}")
        repo.stop()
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
