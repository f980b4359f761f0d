package cz.talsator.monitoring.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.view.menu.MenuAdapter
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.ui.dialogs.InfoDebugDialog
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.restart.RestartAppActivity
import cz.talsator.monitoring.ui.splash.SplashActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.security.Permission

/** J33 debug tools from Home's debug button, and J34 crash recovery. */
@RunWith(RobolectricTestRunner::class)
class DebugToolsTest : BackendJob() {
    @Test
    fun debugMenuItemsDoWhatTheySay() = runBlocking {
        newUser(registered = true)
        val storage = GlobalContext.get().get<DeviceStorage>()
        val main = start(MainActivity::class.java)
        val button = main.supportFragmentManager.findFragmentByTag(MainActivity.MainTabs.HOME.title)!!.requireView().findViewById<View>(R.id.debug)!!
        waitFor("debug button shown") { button.isShown }
        fun list(v: View): ListView? = v as? ListView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        fun choose(item: Int): String {
            tap(button)
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            val menu = (list(popup.contentView)!!.adapter as MenuAdapter).adapterMenu
            ShadowToast.reset()
            menu.performItemAction(menu.findItem(item)!!, 0)
            popup.dismiss()
            waitFor("item $item done") { ShadowToast.getTextOfLatestToast() != null }
            return ShadowToast.getTextOfLatestToast().toString()
        }

        choose(R.id.trial_set_for_1)
        assertEquals(60_000L, storage.getRemainingTrialTime())
        choose(R.id.trial_expire)
        assertEquals(0L, storage.getRemainingTrialTime())
        choose(R.id.trial_reset)
        assertEquals(-1L, storage.getRemainingTrialTime())

        GlobalContext.get().get<cz.talsator.monitoring.core.repositories.user.UserRepository>().checkMonitorSession(60_000)
        choose(R.id.reset_monitor_sessions)
        assertEquals(0, storage.getMonitorSessionsCount())
        assertFalse(storage.isRated())

        // The lifetime bought in the store is consumed; with none left, consuming fails.
        BillingClient.putTestPurchase(BillingClient.SkuType.INAPP, Purchase(
            """{"orderId":"GPA.1","productId":"premium_lifetime","purchaseToken":"token-1","acknowledged":true,"purchaseState":1}""", ""))
        assertEquals("InApp has been successfully consumed.", choose(R.id.consume_purchase))
        assertEquals("InApp has not been successfully consumed!", choose(R.id.consume_purchase))
        BillingClient.clearTestPurchases()

        choose(R.id.device_id)
        val info = main.shown<InfoDebugDialog>()!!
        val id = storage.getDeviceId()
        assertTrue(info.dialog!!.findViewById<android.widget.TextView>(R.id.message)?.text?.contains(id) ?: true)
        tap(info.dialog!!.findViewById<View>(R.id.btn_positive)!!)
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(id, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun theCrashScreenRestartsOrClosesTheApp() {
        RuntimeEnvironment.getApplication()
        val config = CustomActivityOnCrash.getConfig()
        assertEquals(RestartAppActivity::class.java, config.errorActivityClass)
        // As the crash handler does: the launcher becomes the activity to restart.
        config.restartActivityClass = SplashActivity::class.java
        fun crashScreen() = Robolectric.buildActivity(RestartAppActivity::class.java,
            Intent().putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", config)).setup().get()
        val noExit = object : SecurityManager() {
            override fun checkPermission(perm: Permission) = Unit
            override fun checkExit(status: Int) = throw SecurityException("exit")
        }
        fun tryAgain(screen: RestartAppActivity) {
            System.setSecurityManager(noExit)
            try {
                tap(screen.findViewById<View>(R.id.btn_restart_app)!!)
            } catch (expected: SecurityException) {
            } finally {
                System.setSecurityManager(null)
            }
            assertTrue(screen.isFinishing)
        }

        val restart = crashScreen()
        tryAgain(restart)
        assertEquals(SplashActivity::class.java.name, shadowOf(restart).nextStartedActivity.component!!.className)

        config.isShowRestartButton = false
        val close = crashScreen()
        tryAgain(close)
        assertEquals(null, shadowOf(close).nextStartedActivity)

        // Opened without a crash: nothing to show.
        assertTrue(start(RestartAppActivity::class.java).isFinishing)
    }
}
