/*
 * Opens FullScreenBillingDialogActivity for each SaleType and checks which fragment each one
 * shows, how it reacts to back, and that the sale offers complete a year-plan purchase. signUp
 * must run first. It runs splash, registers a fresh address, and registers a bound MasterService
 * so the cart's countdown can bind. open starts the activity with that type's arguments, and shown
 * reads the fragment in its container. buyYear leaves a single year-plan purchase in the test
 * store, clicks once the debounce has passed, and treats the order's unique work as proof of the
 * purchase. leavesToMain presses back and expects MainActivity started with a cleared task.
 */
package cz.talsator.monitoring.ui.billing.saleDialogs

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.NetworkClient
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.billing.BillingFragment
import cz.talsator.monitoring.ui.billing.CartBillingActivity
import cz.talsator.monitoring.ui.billing.fragments.AccountBillingFragment
import cz.talsator.monitoring.ui.billing.fragments.CartBillingFragment
import cz.talsator.monitoring.ui.billing.saleDialogs.FullScreenBillingDialogActivity.SaleType
import cz.talsator.monitoring.ui.dashboard.DashboardActivity
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.pairing.fragments.sale.SaleFragment
import cz.talsator.monitoring.ui.monitoring.master.MasterService
import cz.talsator.monitoring.ui.splash
import cz.talsator.monitoring.ui.start
import cz.talsator.monitoring.ui.tap
import cz.talsator.monitoring.ui.waitFor
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The upgrade and sale offers as FullScreenBillingDialogActivity shows them to a new user. */
@RunWith(RobolectricTestRunner::class)
class SaleOffersTest : BackendJob() {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun signUp() = runBlocking {
        val koin = GlobalContext.get()
        assertTrue(splash() is Success)
        // A random address gives each sign-up a new account.
        assertTrue(koin.get<NetworkClient>().registerUser("Parent", "${UUID.randomUUID()}@example.com", "secret") is Success)
        // The cart shows the trial's live countdown from MasterService, which binding starts as Android would.
        val intent = Intent(app, MasterService::class.java)
        // Creates the service the way the system would and keeps the binder its onBind returns for
        // the same intent.
        val binder = Robolectric.buildService(MasterService::class.java, intent).create().get().onBind(intent)
        // Robolectric hands this binder to any bindService call for that component, so the
        // countdown gets a live service.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.component, binder)
    }

    /**
     * Starts the activity with createArguments(type) as its launch data.
     */
    private fun open(type: SaleType) = start(FullScreenBillingDialogActivity::class.java, FullScreenBillingDialogActivity.createArguments(type))

    private fun FullScreenBillingDialogActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    /** Buys with [button] once the offer has loaded, with only the year plan [order] in the store. */
    private fun buyYear(activity: FullScreenBillingDialogActivity, button: (Fragment) -> android.view.View, order: String) {
        val fragment = activity.shown()!!
        // The button becomes enabled only once the offer has loaded. Clicking earlier would test
        // nothing.
        waitFor { button(fragment).isEnabled }
        // Clearing first removes orders from earlier calls, such as GPA.Y1 before GPA.C1, so the
        // store holds only this order.
        BillingClient.clearTestPurchases()
        BillingClient.putTestPurchase(BillingClient.SkuType.SUBS, Purchase(
            """{"orderId":"$order","productId":"premium_yearly","purchaseToken":"token-$order","acknowledged":false,"purchaseState":1}""", ""))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // a user's tap comes later than the debounce interval
        button(fragment).performClick()
        // The purchase counts as done once work is queued under the order id.
        waitFor { WorkManager.getInstance(app).getWorkInfosForUniqueWork(order).get().isNotEmpty() }
    }

    private fun leavesToMain(activity: FullScreenBillingDialogActivity) {
        // Back is pressed here instead of finishing the activity directly, so the screen's own
        // exit path runs.
        activity.onBackPressed()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // Kotlin evaluates `and` before `!=`, so this checks that the CLEAR_TASK bit is set.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun eachOfferOpensItsScreenTheSalesBuyTheYearPlanAndTheFirstOffersLeaveToMain() {
        signUp()

        // The plain cart has no onward screen: back only finishes it.
        val cart = open(SaleType.CART)
        waitFor { cart.shown() is BillingFragment }
        cart.onBackPressed()
        assertTrue(cart.isFinishing)

        // The expired cart, unlike the plain one, leaves to MainActivity.
        val expired = open(SaleType.CART_EXPIRED)
        waitFor { expired.shown() is BillingFragment }
        leavesToMain(expired)

        // The yearly offer records that it was shown, so it is not offered again.
        val yearly = open(SaleType.YEARLY_SALE)
        waitFor { yearly.shown() is YearlySaleDialogFragment }
        // The shown flag is written by the offer screen itself, so the test waits for it instead
        // of reading it once.
        waitFor { runBlocking { GlobalContext.get().get<DeviceStorage>().isSaleScreenShown() } }
        buyYear(yearly, { it.requireView().findViewById<android.view.View>(R.id.btn_continue_purchase)!! }, "GPA.Y1")
        leavesToMain(yearly)

        // Christmas sale: buying works as for the yearly offer, but back just finishes the
        // activity.
        val christmas = open(SaleType.YEARLY_SALE_CHRISTMAS)
        waitFor { christmas.shown() is ChristmasSaleDialogFragment }
        buyYear(christmas, { it.requireView().findViewById<android.view.View>(R.id.btn_purchase_yearly_subs)!! }, "GPA.C1")
        christmas.onBackPressed()
        assertTrue(christmas.isFinishing)
    }

    /** The older billing screens open without error. */
    @Test
    fun theOlderBillingScreensOpen() {
        signUp()
        val host = open(SaleType.CART)
        // commitNow attaches each fragment synchronously and replaces the one before, so only one
        // screen is active at a time.
        for (screen in listOf(CartBillingFragment(), AccountBillingFragment(), SaleFragment())) {
            host.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, screen).commitNow()
            waitFor { screen.isResumed && screen.view != null }
        }
        // The dashboard's cart shows the plans.
        val dashboard = start(DashboardActivity::class.java)
        // The dashboard's cart button starts CartBillingActivity. The started intent is then used
        // to build that activity.
        tap(dashboard.requireViewById(R.id.cart))
        val cart = Robolectric.buildActivity(CartBillingActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup()
        // The elvis fallback to 0 keeps the wait going while the list, or its adapter, is not
        // there yet.
        waitFor("the plans") { (cart.get().findViewById<RecyclerView>(R.id.billing_items)?.adapter?.itemCount ?: 0) > 0 }
        // The trial countdown stands under its label.
        assertEquals(cart.get().requireViewById<android.view.View>(R.id.status_message).parent, cart.get().requireViewById<android.view.View>(R.id.remaining_time).parent)
        // Closed, so that its trial countdown binds no service in the next test.
        cart.pause().stop().destroy()
    }
}
