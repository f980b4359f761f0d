package cz.talsator.monitoring.ui.monitoring

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import app.usecase.DeviceDiscoveryService
import app.usecase.GetUserLongValueUseCase
import app.usecase.RemoveDeviceUseCase
import backend.BackendStandIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.InitialMonitoringSettings
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.ui.billing.saleDialogs.FullScreenBillingDialogActivity
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.main.MainActivityVM
import cz.talsator.monitoring.ui.monitoring.master.MasterActivity
import cz.talsator.monitoring.ui.monitoring.master.MasterActivityVM
import cz.talsator.monitoring.ui.monitoring.settings.MonitorSettingsActivity
import cz.talsator.monitoring.ui.monitoring.slave.SlaveActivity
import cz.talsator.monitoring.ui.monitoring.slave.SlaveActivityVM
import cz.talsator.monitoring.ui.pairing.PairingActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Sessions started from Home as a user starts them (J13-J15, J17, J18): the screens bind the real services
 * (robolectric.bindRealServices), and the other device is played by the test on the backend stand-in's broker.
 */
@RunWith(RobolectricTestRunner::class)
class SessionFromHomeTest {
    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendStandIn().start()
            System.setProperty("backend.url", backend.baseUrl)
            System.setProperty("connectivity.probe", "127.0.0.1:${backend.port}")
            System.setProperty("robolectric.bindRealServices", "true")
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
            System.clearProperty("backend.url")
            System.clearProperty("connectivity.probe")
            System.clearProperty("robolectric.bindRealServices")
        }
    }

    private val played = mutableListOf<PlayedDevice>()
    private val screens = mutableListOf<ActivityController<out Activity>>()

    @org.junit.Before
    fun log() { org.robolectric.shadows.ShadowLog.stream = System.out }

    @After
    fun tearDown() {
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        played.forEach { it.stop() }
        stopKoin()
    }

    @Test
    fun parentFromHomeNeedsTwoDevicesAndAnActiveAccountWatchesTakesLiveSettingsAndEnds() = runBlocking {
        val settings = signedIn(trialLeft = 60_000)
        val subjectId = settings.subject.id
        val koin = GlobalContext.get()
        val home = open(MainActivity::class.java, null)
        val parentButton = home.get().findViewById<View>(R.id.btn_master)!!
        val vm = home.get().getViewModel<MainActivityVM>()
        waitFor { loaded(vm) }

        // One device in the group: Parent leads to pairing.
        click(parentButton)
        assertEquals(PairingActivity::class.java.name, started(home).component!!.className)

        // A second device joins the group and runs the baby station of the child; discovery refreshes Home.
        val baby = play(pairSecondDevice(settings), DeviceRole.SLAVE, settings)
        waitFor { vm.devices.size == 2 }

        // Trial used up: Parent leads to CART_EXPIRED.
        koin.get<RemoveDeviceUseCase>().execute(0).value()
        click(parentButton)
        val cart = started(home)
        assertEquals(FullScreenBillingDialogActivity.SaleType.CART_EXPIRED, cart.getSerializableExtra("sale_type"))

        // Trial left: Parent opens the parent station, which connects to the baby station.
        koin.get<RemoveDeviceUseCase>().execute(60_000).value()
        click(parentButton)
        val master = open(MasterActivity::class.java, started(home).also {
            assertEquals(MasterActivity::class.java.name, it.component!!.className)
        })
        val service = master.get().getViewModel<MasterActivityVM>().masterServiceLiveData
        waitFor { service.value?.slaveState?.connectionState?.value == ConnectionState.CONNECTED && "peer CONNECTED" in baby.heard }

        // In-session settings from the menu reach the baby station live.
        shadowOf(master.get()).clickMenuItem(R.id.parent_settings)
        val screen = open(MonitorSettingsActivity::class.java, started(master))
        screen.get().findViewById<CompoundButton>(R.id.switch_motion_detection)!!.isChecked = true
        screen.get().findViewById<CompoundButton>(R.id.switch_noise_level_exceeded)!!.toggle()
        waitFor { "motionDetection true" in baby.heard && baby.heard.any { it.startsWith("notifications") } }
        screen.pause().stop().destroy()
        screens -= screen

        // Back, "yes": Home again; the screen goes, the service ends, the baby gets the bye, the trial left is saved.
        master.get().onBackPressed()
        idle()
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive)!!)
        assertEquals(MainActivity::class.java.name, started(master).component!!.className)
        master.pause().stop().destroy()
        screens -= master
        waitFor { "bye ${settings.extendedDeviceInfo.deviceId}" in baby.heard }
        val left = koin.get<GetUserLongValueUseCase>().execute()
        assertTrue("trial left $left", left in 1 until 60_000)
    }

    @Test
    fun childFromHomeTakesTheChildOverFromAnotherPhoneAndEndsFromTheNotification() = runBlocking {
        val settings = signedIn()
        val subjectId = settings.subject.id
        val koin = GlobalContext.get()
        // Another phone of the group is the child's baby station.
        val other = play(pairSecondDevice(settings), DeviceRole.SLAVE, settings)
        val home = open(MainActivity::class.java, null)
        val childButton = home.get().findViewById<View>(R.id.btn_slave)!!
        val vm = home.get().getViewModel<MainActivityVM>()
        waitFor { loaded(vm) && vm.devices.size == 2 && koin.get<DeviceDiscoveryService>().findDiscoveryDevice(subjectId) != null }

        // Child: the child is in use there; "yes" kicks that phone and opens the baby station here.
        click(childButton)
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive)!!)
        waitFor { "kick ${other.id}" in other.heard }
        val slave = open(SlaveActivity::class.java, started(home).also {
            assertEquals(SlaveActivity::class.java.name, it.component!!.className)
        })
        other.stop()
        played -= other
        val parent = play("parent", DeviceRole.MASTER, settings)
        val service = slave.get().getViewModel<SlaveActivityVM>().slaveServiceLiveData
        waitFor { service.value?.slaveState?.connectionState?.value == ConnectionState.CONNECTED && "peer CONNECTED" in parent.heard }

        // The notification's quit action closes the screen; the session ends with the bye and the disconnect push.
        val quit = shadowOf(service.value!!).lastForegroundNotification.actions.last().actionIntent
        service.value!!.onStartCommand(shadowOf(quit).savedIntent, 0, 1)
        idle()
        assertTrue(slave.get().isFinishing)
        slave.pause().stop().destroy()
        screens -= slave
        waitFor { "bye ${settings.extendedDeviceInfo.deviceId}" in parent.heard && backend.received.any { "MONITORING_ENDED_BY_CHILD_DEVICE" in it } }
    }

    @Test
    fun parentCallsAFreePhoneAndAFreePhoneAnswersACall() = runBlocking {
        val settings = signedIn(trialLeft = 60_000)
        val subjectId = settings.subject.id
        val koin = GlobalContext.get()
        val free = play(pairSecondDevice(settings), DeviceRole.UNDEFINED, settings)
        val home = open(MainActivity::class.java, null)
        val parentButton = home.get().findViewById<View>(R.id.btn_master)!!
        val vm = home.get().getViewModel<MainActivityVM>()
        waitFor { loaded(vm) && vm.devices.size == 2 && runBlocking { koin.get<DeviceDiscoveryService>().listPeerDevices() }.isNotEmpty() }

        // Parent with a free phone around: the dialog offers it; picking it calls it and opens the parent station.
        click(parentButton)
        click(ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.dynamics_views)!!.getChildAt(0))
        waitFor { "callToMonitor $subjectId ${free.id}" in free.heard }
        assertEquals(MasterActivity::class.java.name, started(home).component!!.className)

        // Called by another phone, this one opens the baby station for the child.
        free.discovery.callToMonitor(subjectId, settings.extendedDeviceInfo.deviceId)
        assertEquals(SlaveActivity::class.java.name, started(home).component!!.className)
    }

    /** Home has loaded its data (the buttons act from then on). */
    private fun loaded(vm: MainActivityVM) = vm.state.value.let { it != MainActivityVM.StartMonitorState.Idle && it != MainActivityVM.StartMonitorState.Loading }

    /** Registers a second device and pairs it into the account's group, as pairing on a second phone does; its id. */
    private fun pairSecondDevice(settings: InitialMonitoringSettings): String {
        val id = post("v1/devices", """{"deviceType":"phone","name":"Other phone","capabilities":"{\"cameras\":[]}"}""")["uuid"].asString
        val code = post("v1/pairing_codes/generate",
            """{"deviceUUID":"${settings.extendedDeviceInfo.deviceId}","groupUUID":"${settings.groupId}"}""")["code"].asString
        post("v1/pairing_codes/consume", """{"code":"$code","deviceUUID":"$id"}""")
        return id
    }

    private fun post(path: String, body: String): JsonObject {
        val c = URL(backend.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /** The other phone's app, started: it pings the group as the app does when it starts. */
    private fun play(id: String, role: DeviceRole, settings: InitialMonitoringSettings) =
        PlayedDevice(id, role, settings.subject.id, settings.groupId, settings.serverSettings).also {
            played += it
            it.discovery.ping(role, setOf(settings.subject.id))
        }

    private fun <T : Activity> open(type: Class<T>, intent: Intent?): ActivityController<T> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.CHANGE_NETWORK_STATE)
        return Robolectric.buildActivity(type, intent).setup().also { screens += it }
    }

    /** A tap, a second after the last one (the buttons drop quicker taps). */
    private fun click(view: View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        idle()
    }

    /** The next screen that [controller]'s screen opened. */
    private fun started(@Suppress("UNUSED_PARAMETER") controller: ActivityController<out Activity>): Intent {
        var intent: Intent? = null
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        var met = condition()
        while (!met && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(50)
            met = condition()
        }
        assertTrue(met)
    }
}
