package cz.talsator.monitoring.firebaseMessaging

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.MonitorNotificationsSettings
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.billing.BillingFragment
import cz.talsator.monitoring.ui.billing.saleDialogs.FullScreenBillingDialogActivity
import cz.talsator.monitoring.ui.idle
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.monitoring.master.MasterService
import cz.talsator.monitoring.ui.monitoring.signedIn
import cz.talsator.monitoring.ui.monitoring.value
import cz.talsator.monitoring.ui.splash
import cz.talsator.monitoring.ui.start
import cz.talsator.monitoring.ui.waitFor as until
import org.robolectric.RuntimeEnvironment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import cz.talsator.monitoring.ui.billing.BillingVM
import cz.talsator.monitoring.ui.main.MainActivityVM
import cz.talsator.monitoring.ui.main.MainActivityVM.StartMonitorState
import java.time.Duration
import cz.talsator.monitoring.network.NetworkClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The messaging service, as the system starts it: a new token goes to the backend, broadcasts reload the screens, status pushes raise alerts. */
@RunWith(RobolectricTestRunner::class)
class FirebaseMessagingServiceTest : BackendJob() {
    @Test
    fun aNewTokenIsSentToTheBackend() {
        val koin = GlobalContext.get()
        // Runs the launch path and registers, so a signed-in user exists when the service sends
        // the token.
        runBlocking {
            splash().value()
            koin.get<NetworkClient>().registerUser("Parent", "fcm@example.com", "secret").value()
        }
        val service = Robolectric.buildService(MonitoringFirebaseMessagingService::class.java).create().get()

        service.onNewToken("fcm-token-1")

        // Polls for up to 100 rounds of idle plus 50 ms. The assertion below repeats the check and
        // prints every recorded request if it fails.
        for (round in 1..100) {
            if (backend.received.any { it.startsWith("PUT v1/notifications/update ") && it.contains("fcm-token-1") }) break
            idle()
            Thread.sleep(50)
        }
        assertTrue(backend.received.toString(), backend.received.any { it.startsWith("PUT v1/notifications/update ") && it.contains("fcm-token-1") })
    }

    /**
     * Wraps the shared wait so that a timeout names the last five backend requests, showing what
     * the app sent before it stalled.
     */
    private fun waitFor(condition: () -> Boolean) = runCatching { until(done = condition) }.getOrElse { throw AssertionError("condition not met: ${backend.received.takeLast(5)}") }

    private fun push(vararg data: Pair<String, String>) = RemoteMessage.Builder("app").apply {
        data.forEach { (key, value) -> addData(key, value) }
    }.build()

    /** Counts the values that [data] takes from now on (not the one it holds) and that [match]. */
    private fun <T> counter(data: LiveData<T>, match: (T) -> Boolean): () -> Int {
        var seen = 0
        data.observeForever { if (match(it)) seen++ }
        val held = seen
        return { seen - held }
    }

    @Test
    fun groupAndSubscriptionBroadcastsReloadHomeAndTheBillingScreen() {
        val app = RuntimeEnvironment.getApplication()
        val koin = GlobalContext.get()
        runBlocking {
            splash().value()
            koin.get<NetworkClient>().registerUser("Parent", "broadcast@example.com", "secret").value()
        }
        val service = Robolectric.buildService(MonitoringFirebaseMessagingService::class.java).create().get()

        // The billing screen reloads the account and its products on a subscription change.
        val billing = start(FullScreenBillingDialogActivity::class.java, FullScreenBillingDialogActivity.createArguments(FullScreenBillingDialogActivity.SaleType.CART_EXPIRED))
        waitFor { billing.supportFragmentManager.fragments.any { it is BillingFragment } }
        val products = ViewModelProvider(billing.supportFragmentManager.fragments.first { it is BillingFragment }).get(BillingVM::class.java)
        waitFor { products.billingDetailsLiveData.value is BillingVM.BillingDetailsState.BillingLoaded }
        // Runs the screen's pending and delayed main-thread work first, so a load counted below
        // follows the push rather than the screen's startup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val loads = counter(products.billingDetailsLiveData) { it is BillingVM.BillingDetailsState.BillingLoaded }
        // messageType selects the broadcast; BillingVM must publish BillingLoaded again for the
        // counter to move.
        service.onMessageReceived(push("messageType" to "BROADCAST_SUBSCRIPTION_CHANGE"))
        waitFor { loads() > 0 }

        // Home reloads the group's devices on a group change.
        val main = start(MainActivity::class.java)
        val home = ViewModelProvider(main).get(MainActivityVM::class.java)
        // Same settling as for the billing screen, so only a refresh that follows the group
        // broadcast is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val refreshed = counter(home.state) { it == StartMonitorState.DeviceListRefreshed }
        service.onMessageReceived(push("messageType" to "BROADCAST_GROUP_CHANGE"))
        waitFor { refreshed() > 0 }
    }

    @Test
    fun aStatusPushRaisesTheAlertThatItsSwitchAllows() {
        val app = RuntimeEnvironment.getApplication()
        // The subject id in these settings is the one the status push names as fromSubject.
        val settings = signedIn()
        val intent = Intent(app, MasterService::class.java).putExtra("initial_monitoring_settings", settings)
        val master = Robolectric.buildService(MasterService::class.java, intent).create().get()
        // Binding starts the parent station's service in the app's process, as Android does.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.component, master.onBind(intent))
        val service = Robolectric.buildService(MonitoringFirebaseMessagingService::class.java).create().get()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val lowBattery = app.getString(R.string.notification_title_low_battery)
        fun lowBatteryAlerts() = notifications.allNotifications.count { "${it.extras.get("android.text")}".contains(lowBattery) }
        fun lowBatteryPush(alertOn: Boolean) {
            val switches = MonitorNotificationsSettings(batteryLowLevel = alertOn)
            master.applySettings(switches)
            // Waits until the station's state holds the new switches, so the push is handled under
            // them.
            waitFor { master.slaveState.notificationsSettings.value == switches }
            service.onMessageReceived(push("messageType" to "STATUS_MESSAGE",
                "data" to """{"fromSubject":"${settings.subject.id}","createdAt":1,"statusType":"LOW_BATTERY_LEVEL","from":"baby"}"""))
        }

        lowBatteryPush(alertOn = true)
        waitFor { lowBatteryAlerts() == 1 }

        // With the switch off, nothing is awaited: the looper runs a second ahead, a short sleep
        // lets other threads finish, and the count must still be 1.
        lowBatteryPush(alertOn = false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(300)
        idle()
        assertEquals(1, lowBatteryAlerts())
    }
}
