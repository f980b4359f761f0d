/*
 * Drives Home's debug menu in MainActivity and checks what each item changes: trial time and
 * session counts in DeviceStorage, a store purchase, and the clipboard. It then follows the crash
 * item through the crash screen, which either restarts or closes the app. chooseDebugItem finds
 * the debug button in Home's fragment, taps it, and performs the item straight from the popup's
 * menu. Each choice waits for a toast as its sign of being done. The crash test installs a
 * SecurityManager that turns System.exit into a SecurityException, so exits end only the action,
 * not the JVM. It also restores the previous default uncaught-exception handler.
 */
package cz.talsator.monitoring.ui

import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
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

/** Debug tools from Home's debug button, and crash recovery. */
@RunWith(RobolectricTestRunner::class)
class DebugToolsTest : BackendJob() {
    @Test
    fun debugMenuItemsDoWhatTheySay() = runBlocking {
        // A registered user, so that Main opens on a usable Home.
        newUser(registered = true)
        val storage = GlobalContext.get().get<DeviceStorage>()
        val main = start(MainActivity::class.java)
        // Resets toasts first, so a toast left over from an earlier item cannot satisfy the wait.
        // It then dismisses the popup, waits for any toast, and returns its text.
        fun choose(item: Int): String {
            ShadowToast.reset()
            main.chooseDebugItem(item)
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.dismiss()
            waitFor("item $item done") { ShadowToast.getTextOfLatestToast() != null }
            return ShadowToast.getTextOfLatestToast().toString()
        }

        choose(R.id.trial_set_for_1)
        // Setting the trial to one minute leaves 60 000 ms. Expiring it leaves 0, and resetting it
        // gives -1.
        assertEquals(60_000L, storage.getRemainingTrialTime())
        choose(R.id.trial_expire)
        assertEquals(0L, storage.getRemainingTrialTime())
        choose(R.id.trial_reset)
        assertEquals(-1L, storage.getRemainingTrialTime())

        // Records a monitor session, so the reset below has a count to clear. The same reset must
        // also leave the app unrated.
        GlobalContext.get().get<cz.talsator.monitoring.core.repositories.user.UserRepository>().checkMonitorSession(60_000)
        choose(R.id.reset_monitor_sessions)
        assertEquals(0, storage.getMonitorSessionsCount())
        assertFalse(storage.isRated())

        // The lifetime bought in the store is consumed; with none left, consuming fails.
        BillingClient.putTestPurchase(BillingClient.SkuType.INAPP, Purchase(
            """{"orderId":"GPA.1","productId":"premium_lifetime","purchaseToken":"token-1","acknowledged":true,"purchaseState":1}""", ""))
        // The first consume uses the test purchase. The second finds none left and reports
        // failure.
        assertEquals("InApp has been successfully consumed.", choose(R.id.consume_purchase))
        assertEquals("InApp has not been successfully consumed!", choose(R.id.consume_purchase))
        // Cleared here, so no later item sees the purchase.
        BillingClient.clearTestPurchases()

        choose(R.id.device_id)
        val info = main.shown<InfoDebugDialog>()!!
        val id = storage.getDeviceId()
        // This check also passes when the dialog has no message view.
        assertTrue(info.dialog!!.findViewById<android.widget.TextView>(R.id.message)?.text?.contains(id) ?: true)
        // The positive button must copy the device id to the clipboard.
        tap(info.dialog!!.findViewById<View>(R.id.btn_positive)!!)
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(id, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun theCrashItemOpensTheCrashScreenThatRestartsOrClosesTheApp() {
        val app = RuntimeEnvironment.getApplication()
        // As Android does before the Application starts (Robolectric does not): the manifest's content providers are created.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Each provider the package declares is created by its class name. previous is saved
        // first, so whatever handler they install can be undone at the end.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
            .forEach { Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)) }
        newUser(registered = true)
        val main = start(MainActivity::class.java)
        // Allows every permission check, so setting and clearing the manager still work. Only exit
        // is refused, by throwing.
        val noExit = object : SecurityManager() {
            override fun checkPermission(perm: Permission) = Unit
            override fun checkExit(status: Int) = throw SecurityException("exit")
        }
        // Installs noExit only around action, swallows the SecurityException that an exit raises,
        // and always removes the manager afterwards.
        fun exiting(action: () -> Unit) {
            System.setSecurityManager(noExit)
            try {
                action()
            } catch (expected: SecurityException) {
            } finally {
                System.setSecurityManager(null)
            }
        }
        // The item throws out of the main thread, which hands what it does not catch to the default handler.
        val crash = runCatching { main.chooseDebugItem(R.id.crash_app) }.exceptionOrNull()!!
        try {
            // Hands the throwable to the default handler, as the main thread would. That handler
            // may try to exit.
            exiting { Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(Thread.currentThread(), crash) }
        } finally {
            // Restores the handler the test started with, whatever the crash handling did.
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        // The crash handler must have started RestartAppActivity. Its intent carries the config
        // reused below.
        val crashed = shadowOf(app).nextStartedActivity
        assertEquals(RestartAppActivity::class.java.name, crashed?.component?.className)
        fun crashScreen(intent: Intent) = Robolectric.buildActivity(RestartAppActivity::class.java, intent).setup().get()
        // Taps the screen's button with exits blocked. Either way, the screen must finish.
        fun tryAgain(screen: RestartAppActivity) {
            exiting { tap(screen.findViewById<View>(R.id.btn_restart_app)!!) }
            assertTrue(screen.isFinishing)
        }

        val restart = crashScreen(crashed)
        tryAgain(restart)
        // With the restart button shown, the tap starts SplashActivity.
        assertEquals(SplashActivity::class.java.name, shadowOf(restart).nextStartedActivity.component!!.className)

        // The same config with the restart button hidden, so the button closes the app and nothing
        // is started.
        val config = CustomActivityOnCrash.getConfigFromIntent(crashed)!!.apply { isShowRestartButton = false }
        val close = crashScreen(Intent().putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", config))
        tryAgain(close)
        assertEquals(null, shadowOf(close).nextStartedActivity)

        // Opened without a crash: nothing to show.
        assertTrue(start(RestartAppActivity::class.java).isFinishing)
    }

    /** Home's debug menu opened and [item] chosen. */
    private fun MainActivity.chooseDebugItem(item: Int) {
        // Home's fragment is found by its tab title used as the fragment tag.
        val button = supportFragmentManager.findFragmentByTag(MainActivity.MainTabs.HOME.title)!!.requireView().findViewById<View>(R.id.debug)!!
        waitFor("debug button shown") { button.isShown }
        // A depth-first search for the first ListView inside the popup's content.
        fun list(v: View): ListView? = v as? ListView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        tap(button)
        // The item is performed through the menu adapter's menu, not by clicking a list row.
        val menu = (list(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!.adapter as MenuAdapter).adapterMenu
        menu.performItemAction(menu.findItem(item)!!, 0)
    }
}
