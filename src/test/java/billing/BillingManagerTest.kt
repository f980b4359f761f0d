package billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.exceptions.EmptyPurchaseException
import cz.talsator.monitoring.device.exceptions.GeneralPurchaseErrorException
import cz.talsator.monitoring.device.exceptions.PurchaseAlreadyOwnedException
import cz.talsator.monitoring.device.exceptions.PurchaseCancelledException
import cz.talsator.monitoring.ui.endApp
import cz.talsator.monitoring.ui.waitFor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** BillingManager, as the app's Koin builds it, turns each answer of the store's purchase flow into its outcome. */
@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    @After
    fun tearDown() {
        // Test purchases are kept on the class, so they are cleared before the next test.
        BillingClient.clearTestPurchases()
        endApp()
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun purchaseFlowAnswersMapToTheirOutcomes() {
        // The cast is needed because the test calls onPurchasesUpdated on the manager directly.
        val manager = GlobalContext.get().get<BillingClient2>() as BillingManager
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val lifetime = SkuDetails("""{"productId":"premium_lifetime","type":"inapp"}""")

        /** Runs an in-app flow; [answer], when given, is the store's reply before the flow's own (the first one counts). */
        fun flow(answer: (() -> Unit)? = null): Result<Purchase, Exception> {
            // Started here on the main thread, the flow has its purchase pending and the store's flow posted when this returns.
            val result = CoroutineScope(Dispatchers.Main).async(start = CoroutineStart.UNDISPATCHED) { manager.launchInAppFlow(activity, lifetime, this) }
            // Runs once the flow is pending, so this reply arrives before the store's own and
            // decides the outcome.
            answer?.invoke()
            waitFor("the purchase flow's outcome") { result.isCompleted }
            // getCompleted throws IllegalStateException unless the Deferred has completed, hence
            // the wait above.
            return result.getCompleted()
        }
        // A Success here throws ClassCastException and fails the test.
        fun failure(result: Result<Purchase, Exception>) = (result as Failure).exception

        // Nothing bought: the store's flow ends as a user cancel.
        assertTrue(failure(flow()) is PurchaseCancelledException)
        // Already owned, and any other code, with the code kept.
        assertTrue(failure(flow { manager.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null) }) is PurchaseAlreadyOwnedException)
        // A code outside the named cases becomes the general error. The message ends with the
        // code, here " 6".
        val other = failure(flow { manager.onPurchasesUpdated(BillingResult(6), null) })
        assertTrue(other is GeneralPurchaseErrorException && other.message!!.endsWith(" 6"))
        // OK with no purchase in PURCHASED state (here a pending one) is empty.
        BillingClient.putTestPurchase(BillingClient.SkuType.INAPP, Purchase("""{"orderId":"GPA.3","productId":"premium_lifetime","purchaseToken":"t3","purchaseState":2}""", ""))
        // No reply is injected, so the store's own OK answer carries the stored purchase.
        assertTrue(failure(flow()) is EmptyPurchaseException)
        // A purchased one is the flow's result.
        BillingClient.clearTestPurchases()
        // The earlier purchase was cleared first, so this is the only purchase the flow can
        // return.
        BillingClient.putTestPurchase(BillingClient.SkuType.INAPP, Purchase("""{"orderId":"GPA.4","productId":"premium_lifetime","purchaseToken":"t4"}""", ""))
        // A Failure here throws ClassCastException and fails the test.
        assertEquals("GPA.4", (flow() as Success).value.orderId)
    }
}
