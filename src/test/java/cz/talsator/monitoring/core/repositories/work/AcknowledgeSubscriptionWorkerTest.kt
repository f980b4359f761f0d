package cz.talsator.monitoring.core.repositories.work

import android.app.Activity
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.billing.BillingRepository
import app.usecase.GetAppStateUseCase
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import cz.talsator.monitoring.network.NetworkClient
import cz.talsator.monitoring.ui.monitoring.value
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import timber.log.Timber

/** A bought subscription is acknowledged by the work WorkManager runs, posted to the backend and logged. */
class AcknowledgeSubscriptionWorkerTest : WorkTest() {
    private val events = mutableListOf<String>()
    private val analyticsLog = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Keeps only the first word after the prefix: "Logging event purchase_year_successful
            // {…}" gives purchase_year_successful.
            if (message.startsWith("Logging event ")) events += message.removePrefix("Logging event ").substringBefore(" ")
        }
    }

    @Before
    fun plant() = Timber.plant(analyticsLog)

    @After
    fun uproot() = Timber.uproot(analyticsLog)

    /** A new user launches the app and buys the year plan through the app's billing repository, which enqueues the acknowledgement. */
    private fun buyYearPlan(orderId: String, signIn: Boolean) {
        val koin = GlobalContext.get()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Off the main thread, because the billing flow posts to the main looper, which offMain
        // keeps idling.
        offMain {
            koin.get<GetAppStateUseCase>().execute().value()
            if (signIn) koin.get<NetworkClient>().registerUser("Parent", "$orderId@example.com", "secret").value()
            BillingClient.putTestPurchase(
                BillingClient.SkuType.SUBS,
                Purchase("""{"orderId":"$orderId","productId":"premium_yearly","purchaseToken":"token-$orderId","acknowledged":false,"purchaseState":1}""", "")
            )
            val billing = koin.get<BillingRepository>()
            val year = billing.queryProductCatalog(this).value().subscriptions.first { it.sku == "premium_yearly" }
            billing.purchaseSubscription(activity, year, this).value()
        }
    }

    /**
     * single() fails if no unique work or several exist under this name. A null result keeps the
     * clock moving in 30-second steps.
     */
    private fun finished(orderId: String) = advanceUntil(Duration.ofSeconds(30)) {
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(orderId).get()
            .single().takeIf { it.state.isFinished }
    }

    @Test
    fun acknowledgesPostsAndLogsTheBoughtSubscription() {
        buyYearPlan("GPA.1", signIn = true)

        assertEquals(WorkInfo.State.SUCCEEDED, finished("GPA.1").state)
        val posted = backend.received.single { it.startsWith("POST v1/users/purchase ") && it.contains("token-GPA.1") }
        // The recorded request carries the purchase JSON with escaped quotes, hence the
        // backslashes in the match.
        assertTrue(posted, posted.contains("\\\"acknowledged\\\":true"))
        assertEquals(listOf("purchase_year_successful"), events)
    }

    @Test
    fun aRejectedPostIsRetriedUntilTheFifthAttemptFails() {
        buyYearPlan("GPA.2", signIn = false)

        assertEquals(WorkInfo.State.FAILED, finished("GPA.2").state)
        // Five posts with this token in all, counting the first attempt, before the work is
        // FAILED.
        assertEquals(5, backend.received.count { it.startsWith("POST v1/users/purchase ") && it.contains("token-GPA.2") })
    }
}
