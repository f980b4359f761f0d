package cz.talsator.monitoring.ui.monitoring

import android.app.Activity
import android.content.Intent
import cz.talsator.monitoring.core.models.InitialMonitoringSettings
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.post
import cz.talsator.monitoring.ui.waitFor
import cz.talsator.monitoring.ui.main.MainActivityVM
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Sessions started from Home as a user starts them: the screens bind the real services
 * (robolectric.bindRealServices), and the other device is played by the test on the backend stand-in's broker.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HomeSessionTest : BackendJob() {
    companion object {
        @BeforeClass
        @JvmStatic
        fun bindRealServices() {
            // Set before the class's tests so screens bind the real services; cleared afterwards
            // so other test classes run without it.
            System.setProperty("robolectric.bindRealServices", "true")
        }

        @AfterClass
        @JvmStatic
        fun unbindRealServices() {
            System.clearProperty("robolectric.bindRealServices")
        }
    }

    /**
     * Screens opened by a test; tearDown closes them newest first.
     */
    protected val screens = mutableListOf<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        // Each close is wrapped, so a screen that is already closed or fails to close does not
        // stop the rest.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    private val dataLoaded = mutableMapOf<MainActivityVM, Boolean>()

    /** Home has loaded its data, the subjects after the devices (the buttons act from then on). */
    protected fun loaded(vm: MainActivityVM): Boolean {
        // One observer per view model; once DataLoaded is seen the flag stays true even if the
        // state moves on.
        if (vm !in dataLoaded) {
            dataLoaded[vm] = false
            vm.state.observeForever { if (it == MainActivityVM.StartMonitorState.DataLoaded) dataLoaded[vm] = true }
        }
        return dataLoaded.getValue(vm)
    }

    /** Registers a second device and pairs it into the account's group, as pairing on a second phone does; its id. */
    protected fun pairSecondDevice(settings: InitialMonitoringSettings): String {
        // The capabilities value is itself a JSON string, hence the escaped quotes.
        val id = post("v1/devices", """{"deviceType":"phone","name":"Other phone","capabilities":"{\"cameras\":[]}"}""")["uuid"].asString
        // A code is generated for this device's group and consumed by the new device, which puts
        // it in the group.
        val code = post("v1/pairing_codes/generate",
            """{"deviceUUID":"${settings.extendedDeviceInfo.deviceId}","groupUUID":"${settings.groupId}"}""")["code"].asString
        post("v1/pairing_codes/consume", """{"code":"$code","deviceUUID":"$id"}""")
        return id
    }

    /** The other phone's app, started: it pings the group as the app does when it starts. */
    protected fun play(id: String, role: DeviceRole, settings: InitialMonitoringSettings) =
        PlayedDevice(id, role, settings.subject.id, settings.groupId, settings.serverSettings).also {
            played += it
            // The ping names only this account's subject.
            it.discovery.ping(role, setOf(settings.subject.id))
        }

    protected fun <T : Activity> open(type: Class<T>, intent: Intent?): ActivityController<T> {
        // Granted before every screen, so no screen stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.CHANGE_NETWORK_STATE)
        return Robolectric.buildActivity(type, intent).setup().also { screens += it }
    }

    /** The next screen that [controller]'s screen opened. */
    protected fun started(@Suppress("UNUSED_PARAMETER") controller: ActivityController<out Activity>): Intent {
        var intent: Intent? = null
        // Reads the application's queue, whichever screen started last; each read takes that
        // intent off the queue.
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }
}
