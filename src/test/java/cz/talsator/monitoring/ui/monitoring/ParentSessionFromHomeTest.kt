package cz.talsator.monitoring.ui.monitoring

import android.app.NotificationManager
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.CompoundButton
import app.usecase.DeviceDiscoveryService
import app.usecase.GetSubjectUseCase2
import app.usecase.GetUserLongValueUseCase
import app.usecase.RemoveDeviceUseCase
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.messenger.models.BatteryState
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.ConnectivityState
import cz.talsator.monitoring.messenger.models.StatusMessageData
import cz.talsator.monitoring.ui.billing.saleDialogs.FullScreenBillingDialogActivity
import cz.talsator.monitoring.ui.idle
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.main.MainActivityVM
import cz.talsator.monitoring.ui.monitoring.master.MasterActivity
import cz.talsator.monitoring.ui.monitoring.master.MasterActivityVM
import cz.talsator.monitoring.ui.monitoring.settings.MonitorSettingsActivity
import cz.talsator.monitoring.ui.pairing.PairingActivity
import cz.talsator.monitoring.ui.tap
import cz.talsator.monitoring.ui.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The parent station from Home, its in-session settings, ending it and a second session.
 */
class ParentSessionFromHomeTest : HomeSessionTest() {
    @Test
    fun parentFromHomeNeedsTwoDevicesAndAnActiveAccountWatchesTakesLiveSettingsEndsAndWatchesAgain() = runBlocking {
        val settings = signedIn(trialLeft = 60_000)
        val subjectId = settings.subject.id
        val koin = GlobalContext.get()
        val home = open(MainActivity::class.java, null)
        val parentButton = home.get().findViewById<View>(R.id.btn_master)!!
        val vm = home.get().getViewModel<MainActivityVM>()
        // The Parent button acts only after Home's data is loaded.
        waitFor { loaded(vm) }

        // One device in the group: Parent leads to pairing.
        tap(parentButton)
        // With a single device in the group, Parent opens pairing.
        assertEquals(PairingActivity::class.java.name, started(home).component!!.className)

        // A second device joins the group and runs the baby station of the child; discovery refreshes Home.
        val baby = play(pairSecondDevice(settings), DeviceRole.SLAVE, settings)
        // Discovery, not a reload, brings Home to two devices.
        waitFor { vm.devices.size == 2 }

        // Trial used up: Parent leads to CART_EXPIRED.
        koin.get<RemoveDeviceUseCase>().execute(0).value()
        tap(parentButton)
        val cart = started(home)
        assertEquals(FullScreenBillingDialogActivity.SaleType.CART_EXPIRED, cart.getSerializableExtra("sale_type"))

        // Trial left: Parent opens the parent station, which connects to the baby station.
        koin.get<RemoveDeviceUseCase>().execute(60_000).value()
        tap(parentButton)
        val master = open(MasterActivity::class.java, started(home).also {
            assertEquals(MasterActivity::class.java.name, it.component!!.className)
        })
        val service = master.get().getViewModel<MasterActivityVM>().masterServiceLiveData
        waitFor { service.value?.slaveState?.connectionState?.value == ConnectionState.CONNECTED && "peer CONNECTED" in baby.heard }

        // In-session settings from the menu open on those in force (every alert on, threshold 60) and reach the baby station live, one switch at a time.
        shadowOf(master.get()).clickMenuItem(R.id.parent_settings)
        val screen = open(MonitorSettingsActivity::class.java, started(master))
        val lowBattery = screen.get().findViewById<CompoundButton>(R.id.switch_low_battery_level)!!
        assertTrue(lowBattery.isChecked && screen.get().findViewById<CompoundButton>(R.id.switch_noise_level_exceeded)!!.isChecked)
        // The slider's row holds a seek bar with the same id as the container; the lookup runs
        // inside the row to reach the bar.
        val slider = screen.get().findViewById<ViewGroup>(R.id.volume_slider)!!.getChildAt(0)
        assertEquals(60, slider.findViewById<SeekBar>(R.id.volume_slider)!!.progress)
        // The slider sets how loud a sound must be to alert: a high setting alerts on loud crying only.
        slider.findViewById<SeekBar>(R.id.volume_slider)!!.progress = 90
        assertEquals("Only loud crying sets off the alarm.", slider.findViewById<TextView>(R.id.noise_sensitivity_description)!!.text.toString())
        screen.get().findViewById<CompoundButton>(R.id.switch_motion_detection)!!.isChecked = true
        lowBattery.toggle()
        // Only the low-battery alert is off; the others stay on in the same notifications message.
        waitFor { "motionDetection true" in baby.heard && baby.heard.any { it.startsWith("notifications") && "batteryLowLevel=false, childDisconnect=true, childAwake=true" in it } }

        // The local notifications follow the alert switches: a low battery alerts only with its switch on.
        val shown = service.value!!.slaveState.battery
        val notifications = shadowOf(home.get().getSystemService(NotificationManager::class.java))
        // 90 then 5: the level drops to low while the switch is off.
        baby.baby!!.updateBattery(StatusMessageData.Battery(90, BatteryState.STATE_CHARGING))
        baby.baby!!.updateBattery(StatusMessageData.Battery(5, BatteryState.STATE_CHARGING))
        // Connectivity goes last; waiting for it as well makes sure both battery updates were
        // handled first.
        baby.baby!!.updateConnectivity(ConnectivityState.STATE_WIFI)
        waitFor { shown.value?.level == 5.toByte() && service.value!!.slaveState.connectivityState.value == ConnectivityState.STATE_WIFI }
        // Switch off: no low-battery notification was posted.
        assertNull(notifications.getNotification(0))
        lowBattery.toggle()
        // Waits until the baby station has the switch on, so the next reading is judged under the
        // new setting.
        waitFor { "batteryLowLevel=true" in baby.heard.last { it.startsWith("notifications") } }
        // A new reading, lower than the earlier 5, while the switch is on.
        baby.baby!!.updateBattery(StatusMessageData.Battery(4, BatteryState.STATE_CHARGING))
        waitFor { notifications.getNotification(0) != null }
        screen.pause().stop().destroy()
        screens -= screen

        // Back, "yes": Home again; the screen goes, the service ends, the baby gets the bye, the subject is synced, the trial left is saved.
        master.get().onBackPressed()
        idle()
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive)!!)
        val main = started(master)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Home is one task's root: opening it again closes the screens above it.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, home.get().packageManager.getActivityInfo(main.component!!, 0).launchMode)
        master.pause().stop().destroy()
        screens -= master
        waitFor { "bye ${settings.extendedDeviceInfo.deviceId}" in baby.heard }
        // Waits until the use case no longer returns a stored subject.
        waitFor { runBlocking { koin.get<GetSubjectUseCase2>().execute().let { it !is Success || (it.value as Subject?) == null } } }
        val left = koin.get<GetUserLongValueUseCase>().execute()
        // Some of the 60 s was used and some is left: at least 1 and under 60 000.
        assertTrue("trial left $left", left in 1 until 60_000)

        // Home comes back (the task's root) and finds the baby station again: Parent opens a second session, which connects.
        home.newIntent(main)
        // Parent acts only once discovery has the baby station again.
        waitFor { koin.get<DeviceDiscoveryService>().findDiscoveryDevice(subjectId) != null }
        tap(parentButton)
        val again = open(MasterActivity::class.java, started(home))
        val second = again.get().getViewModel<MasterActivityVM>().masterServiceLiveData
        waitFor { second.value?.slaveState?.connectionState?.value == ConnectionState.CONNECTED }
        // A new level, 42, shows the second session carries live data.
        baby.baby!!.updateBattery(StatusMessageData.Battery(42, BatteryState.STATE_CHARGING))
        waitFor { second.value!!.slaveState.battery.value?.level == 42.toByte() }
    }
}
