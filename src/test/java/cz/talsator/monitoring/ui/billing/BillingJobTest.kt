/*
 * Checks BillingVM end to end: loading the store's products, then subscription and in-app purchase
 * flows, with BillingClient test purchases standing in for what the store returns. The test runs
 * splash, registers the account through NetworkClient, starts a plain Activity as the host for the
 * flows, and builds the view model from Koin. Before each flow it queues a purchase with
 * putTestPurchase. It then waits with settled until the flow's LiveData leaves its busy states,
 * and asserts the result, the queued work and the requests sent.
 */
package cz.talsator.monitoring.ui.billing

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.work.WorkManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.network.NetworkClient
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.splash
import cz.talsator.monitoring.ui.start
import cz.talsator.monitoring.ui.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A new user's subscription screen model loads the products, and buys a plan and the lifetime product. */
@RunWith(RobolectricTestRunner::class)
class BillingJobTest : BackendJob() {
    /** Idles the main looper until [data] holds a value that is not [busy] (at most ~10 s). */
    private fun <T> settled(data: LiveData<T>, vararg busy: Any?): T {
        // Busy states are matched by identity (===), which fits object states such as Idle and
        // Loading. A null value also keeps the wait going.
        waitFor("settled") { data.value.let { value -> value != null && busy.none { it === value } } }
        return data.value!!
    }

    /**
     * Waits past Idle and Loading, then casts. Any other settled state fails the test with a
     * ClassCastException instead of returning details.
     */
    private fun details(vm: BillingVM) =
        (settled(vm.billingDetailsLiveData, BillingVM.BillingDetailsState.Idle, BillingVM.BillingDetailsState.Loading)
            as BillingVM.BillingDetailsState.BillingLoaded).billingDetails

    /**
     * Builds the purchase JSON from the order id. For example, order "GPA.8" gets purchaseToken
     * "token-GPA.8". state defaults to 1 and is overridden where a pending purchase is wanted. The
     * second Purchase argument is an empty string.
     */
    private fun purchase(type: String, sku: String, order: String, state: Int = 1) = BillingClient.putTestPurchase(
        type, Purchase("""{"orderId":"$order","productId":"$sku","purchaseToken":"token-$order","acknowledged":false,"purchaseState":$state}""", "")
    )

    @Test
    fun aNewUserSeesTheProductsAndBuysTheYearPlanAndTheLifetime() {
        val koin = GlobalContext.get()
        runBlocking {
            (splash() as Success).value
            assertTrue(koin.get<NetworkClient>().registerUser("Parent", "buyer@example.com", "secret") is Success)
        }
        // A bare Activity is enough as the host the purchase flows are launched from.
        val activity = start(Activity::class.java)
        // Built directly with three Koin dependencies, not through a ViewModel provider.
        val vm = BillingVM(koin.get(), koin.get(), koin.get())

        val offered = details(vm)
        // The order of the offered products is asserted as well as their skus.
        assertEquals(listOf("premium_weekly", "premium_monthly", "premium_yearly"), offered.subscriptions.map { it.sku })
        assertEquals(listOf("premium_lifetime"), offered.inApps.map { it.sku })
        val year = offered.subscriptions.single { it.sku == "premium_yearly" }

        // Nothing bought in the store: the flow ends cancelled.
        vm.startSubscriptionPurchase(activity, year)
        // No test purchase has been queued yet, so the store returns nothing and the flow settles
        // on Cancelled.
        assertEquals(BillingVM.PurchaseSubscriptionState.Cancelled,
            settled(vm.purchaseSubscriptionLiveData, BillingVM.PurchaseSubscriptionState.Loading))

        // A pending payment is no purchase.
        purchase(BillingClient.SkuType.SUBS, "premium_weekly", "GPA.7", state = Purchase.PurchaseState.PENDING)
        // The weekly purchase is in the PENDING state, so this flow must settle on Error rather
        // than success.
        vm.startSubscriptionPurchase(activity, offered.subscriptions.single { it.sku == "premium_weekly" })
        assertEquals(BillingVM.PurchaseSubscriptionState.Error,
            settled(vm.purchaseSubscriptionLiveData, BillingVM.PurchaseSubscriptionState.Loading))

        // The year plan bought: its acknowledgement is queued as work keyed by the order.
        purchase(BillingClient.SkuType.SUBS, "premium_yearly", "GPA.8")
        vm.startSubscriptionPurchase(activity, year)
        assertTrue(settled(vm.purchaseSubscriptionLiveData, BillingVM.PurchaseSubscriptionState.Loading)
            is BillingVM.PurchaseSubscriptionState.SubscriptionSuccess)
        // Exactly one unique work is named after the order id, the same key SaleOffersTest waits
        // on.
        assertEquals(1, WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("GPA.8").get().size)

        // The lifetime bought: posted at once, and with the account premium every product is taken off offer.
        purchase(BillingClient.SkuType.INAPP, "premium_lifetime", "GPA.9")
        // Fresh details are read so the in-app product comes from the current view model state.
        vm.startInAppPurchase(activity, details(vm).inApps.single())
        assertTrue(settled(vm.purchaseInAppLiveData, BillingVM.PurchaseInAppState.Loading) is BillingVM.PurchaseInAppState.InAppSuccess)
        // Looks for the request line with the in-app path followed by a space, with the order id
        // somewhere in the request.
        assertTrue(backend.received.any { it.startsWith("POST v1/purchase/in_app ") && it.contains("GPA.9") })
        val after = details(vm)
        assertTrue(after.inApps.single().isPurchased)
        // Once the lifetime product is bought, no product of either kind can be bought again.
        assertTrue(after.inApps.none { it.isEnabled } && after.subscriptions.none { it.isEnabled })
    }
}
