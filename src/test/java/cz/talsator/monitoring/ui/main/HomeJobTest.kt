package cz.talsator.monitoring.ui.main

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.dialogs.NoInternetDialog
import cz.talsator.monitoring.ui.main.fragments.home.ConfirmDialogAction
import cz.talsator.monitoring.ui.main.fragments.home.HomeMainFragment
import cz.talsator.monitoring.ui.monitoring.PlayedDevice
import cz.talsator.monitoring.ui.pairing.PairingActivity
import app.usecase.RemoveDeviceUseCase
import cz.talsator.monitoring.ui.start
import kotlinx.coroutines.runBlocking
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Home screen (MainActivity → HomeMainFragment) of a new user, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeJobTest : BackendJob() {
    /**
     * Restores the probe after every test, since a test that points it at port 1 would otherwise
     * leave later tests in this JVM offline.
     */
    @After
    fun tearDown() {
        System.setProperty("connectivity.probe", "127.0.0.1:${backend.port}")
    }

    private fun home() = start(MainActivity::class.java)

    /**
     * True only when the Subscriptions tab has a badge and it is visible; a missing badge counts
     * as false.
     */
    private fun MainActivity.badge() =
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.getBadge(R.id.page_subscriptions)?.isVisible == true

    @Test
    fun homeLoadsTheGroupAddsTheDefaultChildStartsDiscoveryAndNamesThePairedPhone() {
        val account = NewAccount()
        val kitchenId = account.joinDevice("Kitchen")
        // Kitchen joins before Home starts, so Home's first load already finds a second phone to
        // name.
        val kitchen = PlayedDevice(kitchenId, DeviceRole.SLAVE, "none", account.groupId, account.serversSettings()).also { played += it }

        val activity = home()
        val paired = activity.findViewById<TextView>(R.id.paired_with)!!
        // The later checks run only once the Parent button is enabled and the paired name is
        // showing, i.e. after Home's load is done.
        waitFor { activity.findViewById<View>(R.id.btn_master)!!.isEnabled && paired.visibility == View.VISIBLE }

        // With no child yet, the default one is created in the group.
        assertTrue(backend.received.any { it.startsWith("POST v1/groups/${account.groupId}/subjects ") && it.contains("\"Baby\"") })
        // Discovery is on: the other phone hears this one.
        waitFor { kitchen.heard.any { it.startsWith("device ${account.deviceId} ") } }
        assertEquals("Paired with Kitchen", paired.text.toString())
        // A free (trial) account is offered the Christmas gift; its subscription is not expired.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.christmas_gift)!!.visibility)
        assertFalse(activity.badge())
    }

    @Test
    fun anExpiredAccountMarksTheSubscriptionTabAndALoneDeviceShowsNoPairedName() {
        NewAccount()
        // Sets the time left to 0, as the Parent test does for a used-up trial, so the account is
        // expired before Home opens.
        runBlocking { GlobalContext.get().get<RemoveDeviceUseCase>().execute(0) }

        val activity = home()
        waitFor { activity.badge() }
        // INVISIBLE, not GONE: the view keeps its space when no phone is paired.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.paired_with)!!.visibility)
    }

    @Test
    fun noInternetOffersAReloadAndADeviceOutsideAnyGroupGoesToPairing() {
        val account = NewAccount()

        // No connection: the dialog shows, and Home's reload loads again (the default child is created then).
        System.setProperty("connectivity.probe", "127.0.0.1:1")
        val offline = home()
        fun dialog() = offline.supportFragmentManager.findFragmentByTag(NoInternetDialog::class.java.simpleName) as NoInternetDialog?
        waitFor { dialog()?.dialog?.isShowing == true }
        // Offline, nothing reaches the group: the default child waits for the reload.
        assertTrue(backend.received.none { it.startsWith("POST v1/groups/${account.groupId}/") })
        // The probe is restored before confirming, so the reload finds the connection back.
        System.setProperty("connectivity.probe", "127.0.0.1:${backend.port}")
        // Confirming runs the action Home hands the dialog (the Subscription tab, offline too, may show its own).
        ConfirmDialogAction(MainActivityVM.StartMonitorState.NoInternet(true), offline.supportFragmentManager.findFragmentByTag("Home") as HomeMainFragment).onConfirmClicked()
        waitFor { backend.received.any { it.startsWith("POST v1/groups/${account.groupId}/subjects ") } }

        // The group drops this device (as another phone deleting it would): Home sends it to pairing.
        val http = URL("${backend.baseUrl}v1/devices/${account.deviceId}/${account.groupId}").openConnection() as HttpURLConnection
        http.requestMethod = "DELETE"
        assertEquals(200, http.responseCode)
        // A new Home, started after the removal, is what notices it.
        val activity = home()
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className == PairingActivity::class.java.name }
    }
}
