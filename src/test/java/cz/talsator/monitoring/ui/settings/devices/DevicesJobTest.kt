/*
 * Runs Settings → Devices for a fresh NewAccount. The first test joins two more phones to the
 * group and starts discovery. It plays one of them as online, then checks the listed phones, their
 * online flags and the count text. It ends by deleting a phone through DeleteDeviceDialog. The
 * second test removes this device from its group over plain HTTP before the screen opens, and
 * expects the screen's no-group dialog to send the user to pairing.
 */
package cz.talsator.monitoring.ui.settings.devices

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.usecase.DeviceDiscoveryService
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.dialogs.DeleteDeviceDialog
import cz.talsator.monitoring.ui.dialogs.NoGroupErrorDialog
import cz.talsator.monitoring.ui.idle
import cz.talsator.monitoring.ui.main.NewAccount
import cz.talsator.monitoring.ui.main.rows
import cz.talsator.monitoring.ui.main.waitFor
import cz.talsator.monitoring.ui.monitoring.PlayedDevice
import cz.talsator.monitoring.ui.monitoring.value
import cz.talsator.monitoring.ui.pairing.PairingActivity
import cz.talsator.monitoring.ui.settings.AppSettingsActivity
import cz.talsator.monitoring.ui.settings.AppSettingsActivity.SettingsType
import cz.talsator.monitoring.ui.start
import cz.talsator.monitoring.ui.tap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Settings → Devices (AppSettingsActivity → DevicesFragment, DevicesVM), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DevicesJobTest : BackendJob() {
    private fun devices() = start(AppSettingsActivity::class.java, AppSettingsActivity.createArguments(SettingsType.DEVICES))

    /**
     * The row is matched by its phone_name text; first() throws if no bound row has that name.
     */
    private fun Activity.row(name: String): View = findViewById<RecyclerView>(R.id.device_list)!!.let { list ->
        list.rows().first { it.findViewById<TextView>(R.id.phone_name)!!.text == name }
    }

    @Test
    fun theGroupsPhonesAreListedWithTheirOnlineStateAndOneIsDeletedAfterTheDialog() {
        val account = NewAccount()
        // The account's own device and the two joined phones make three, which the count text must
        // show.
        val kitchenId = account.joinDevice("Kitchen")
        val hallId = account.joinDevice("Hall")
        // Home has started discovery; the kitchen phone is on, the hall phone is not.
        runBlocking { GlobalContext.get().get<DeviceDiscoveryService>().initializeDiscovery().value() }
        // Only the kitchen phone is played, so the hall phone has no one answering for it and must
        // stay inactive.
        played += PlayedDevice(kitchenId, DeviceRole.SLAVE, "none", account.groupId, account.serversSettings())
        GlobalContext.get().get<DeviceDiscoveryService>().startListening()

        val activity = devices()
        val vm = activity.getViewModel<DevicesVM>()
        // Any state other than DevicesFound gives an empty list, so the waits keep polling instead
        // of failing.
        fun shown() = (vm.state.value as? DevicesVM.DevicesState.DevicesFound)?.devices.orEmpty()
        waitFor { shown().any { it.deviceId == kitchenId && it.active } }
        // Exactly one listed phone is flagged as this device, and it is the account's own device
        // id.
        assertEquals(listOf(account.deviceId), shown().filter { it.isMyDevice }.map { it.deviceId })
        assertTrue(shown().single { it.deviceId == hallId }.active.not())
        assertEquals("Devices added: 3", activity.findViewById<TextView>(R.id.devices_count)!!.text.toString())

        // Delete the hall phone, after the dialog: it leaves the group and the list.
        tap(activity.row("Hall").findViewById<View>(R.id.delete)!!)
        // Idling lets the dialog commit before it is looked up; single() fails if none or several
        // are present.
        idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DeleteDeviceDialog>().single()
        tap(dialog.dialog!!.findViewById<View>(R.id.btn_positive)!!)
        // After the confirmation the count must drop from 3 to 2.
        waitFor { activity.findViewById<TextView>(R.id.devices_count)!!.text.toString() == "Devices added: 2" }
        // The trailing space in the prefix makes the path end right after the group id.
        assertTrue(backend.received.any { it.startsWith("DELETE v1/devices/$hallId/${account.groupId} ") })
        assertTrue(shown().none { it.deviceId == hallId })
    }

    @Test
    fun aDeviceWithoutAGroupIsResetAndSentToPairing() {
        val account = NewAccount()
        // The device is removed from its group on the backend before the screen opens, and the 200
        // confirms the removal.
        val http = URL("${backend.baseUrl}v1/devices/${account.deviceId}/${account.groupId}").openConnection() as HttpURLConnection
        http.requestMethod = "DELETE"
        assertEquals(200, http.responseCode)

        val activity = devices()
        fun dialog() = activity.supportFragmentManager.fragments.filterIsInstance<NoGroupErrorDialog>().firstOrNull()
        // The wait needs the dialog window to be showing, not only the fragment to exist, before
        // its button is tapped.
        waitFor { dialog()?.dialog?.isShowing == true }
        tap(dialog()!!.dialog!!.findViewById<View>(R.id.btn_positive)!!)
        idle()
        assertEquals(PairingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
