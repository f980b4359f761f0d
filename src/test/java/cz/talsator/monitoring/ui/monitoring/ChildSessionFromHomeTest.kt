package cz.talsator.monitoring.ui.monitoring

import android.view.View
import android.widget.CompoundButton
import android.view.ViewGroup
import app.usecase.DeviceDiscoveryService
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.ui.idle
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.main.MainActivityVM
import cz.talsator.monitoring.ui.monitoring.master.MasterActivity
import cz.talsator.monitoring.ui.monitoring.settings.MonitorSettingsActivity
import cz.talsator.monitoring.ui.monitoring.slave.SlaveActivity
import cz.talsator.monitoring.ui.monitoring.slave.SlaveActivityVM
import cz.talsator.monitoring.ui.tap
import cz.talsator.monitoring.ui.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The baby station from Home, taking a child over, ending it, a second session ended from the notification; calling a free phone and being called.
 */
class ChildSessionFromHomeTest : HomeSessionTest() {
    @Test
    fun childFromHomeTakesTheChildOverEndsWatchesAgainAndEndsFromTheNotification() = runBlocking {
        val settings = signedIn()
        val subjectId = settings.subject.id
        val koin = GlobalContext.get()
        // Another phone of the group is the child's baby station.
        val other = play(pairSecondDevice(settings), DeviceRole.SLAVE, settings)
        val home = open(MainActivity::class.java, null)
        val childButton = home.get().findViewById<View>(R.id.btn_slave)!!
        val vm = home.get().getViewModel<MainActivityVM>()
        // All three must hold before tapping: data loaded, both devices listed, and discovery
        // holding a device for this subject; otherwise the tap acts on a partial state.
        waitFor { loaded(vm) && vm.devices.size == 2 && koin.get<DeviceDiscoveryService>().findDiscoveryDevice(subjectId) != null }

        // Child: the child is in use there; "yes" kicks that phone and opens the baby station here.
        tap(childButton)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive)!!)
        waitFor { "kick ${other.id}" in other.heard }
        // The started intent must be the baby station's before it is opened.
        val slave = open(SlaveActivity::class.java, started(home).also {
            assertEquals(SlaveActivity::class.java.name, it.component!!.className)
        })
        other.stop()
        // The kicked phone is stopped and taken off the played list; a fresh parent phone takes
        // its place.
        played -= other
        val parent = play("parent", DeviceRole.MASTER, settings)
        val service = slave.get().getViewModel<SlaveActivityVM>().slaveServiceLiveData
        // Connected on both ends: this service and the played parent.
        waitFor { service.value?.slaveState?.connectionState?.value == ConnectionState.CONNECTED && "peer CONNECTED" in parent.heard }

        // In-session settings on the baby station reach the parent live.
        shadowOf(slave.get()).clickMenuItem(R.id.child_settings)
        val screen = open(MonitorSettingsActivity::class.java, started(slave))
        assertTrue(screen.get().findViewById<CompoundButton>(R.id.switch_noise_level_exceeded)!!.isChecked)
        screen.get().findViewById<CompoundButton>(R.id.switch_motion_detection)!!.isChecked = true
        waitFor { "motionDetection true" in parent.heard }
        // Closed and dropped from the list here, so tearDown does not close it a second time.
        screen.pause().stop().destroy()
        screens -= screen

        // Back, "yes": Home comes back (the task's root) and lists the free phones again.
        slave.get().onBackPressed()
        idle()
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive)!!)
        // The intent back to Home that the baby station started.
        val main = started(slave)
        slave.pause().stop().destroy()
        screens -= slave
        // This device's bye must reach the parent before the parent is stopped.
        waitFor { "bye ${settings.extendedDeviceInfo.deviceId}" in parent.heard }
        parent.stop()
        played -= parent
        // Delivered to the existing Home, as a singleTask root receives it.
        home.newIntent(main)
        val free = play(pairSecondDevice(settings), DeviceRole.UNDEFINED, settings)
        // Child acts only once discovery lists a peer.
        waitFor { runBlocking { koin.get<DeviceDiscoveryService>().listPeerDevices() }.isNotEmpty() }

        // Child again: once the second baby station has announced itself, it answers a new parent's ping and connects.
        tap(childButton)
        // No dialog this time: no other phone is using the child.
        val again = open(SlaveActivity::class.java, started(home))
        val service2 = again.get().getViewModel<SlaveActivityVM>().slaveServiceLiveData
        // This station must have announced itself as SLAVE before the second parent pings, or the
        // parent's ping goes unanswered.
        waitFor { "device ${settings.extendedDeviceInfo.deviceId} SLAVE" in free.heard }
        val parent2 = play("parent2", DeviceRole.MASTER, settings)
        waitFor { service2.value?.slaveState?.connectionState?.value == ConnectionState.CONNECTED && "peer CONNECTED" in parent2.heard }

        // The notification's quit action closes the screen; the session ends with the bye and the disconnect push.
        val quit = shadowOf(service2.value!!).lastForegroundNotification.actions.last().actionIntent
        service2.value!!.onStartCommand(shadowOf(quit).savedIntent, 0, 1)
        idle()
        assertTrue(again.get().isFinishing)
        again.pause().stop().destroy()
        screens -= again
        // Two disconnect pushes: one for each session ended in this test.
        waitFor { "bye ${settings.extendedDeviceInfo.deviceId}" in parent2.heard && backend.received.count { "MONITORING_ENDED_BY_CHILD_DEVICE" in it } == 2 }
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
        tap(parentButton)
        // The first row of the dialog's list is the one free phone.
        tap(ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.dynamics_views)!!.getChildAt(0))
        waitFor { "callToMonitor $subjectId ${free.id}" in free.heard }
        assertEquals(MasterActivity::class.java.name, started(home).component!!.className)

        // Called by another phone, this one opens the baby station for the child.
        free.discovery.callToMonitor(subjectId, settings.extendedDeviceInfo.deviceId)
        assertEquals(SlaveActivity::class.java.name, started(home).component!!.className)
    }
}
