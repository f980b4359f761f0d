package app.billing

import app.usecase.GetBillingDetailsUseCase
import cz.talsator.monitoring.core.models.BillingDetails
import cz.talsator.monitoring.device.models.ProductPlatform
import cz.talsator.monitoring.network.NetworkClient
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.monitoring.value
import cz.talsator.monitoring.ui.splash
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The products that GetBillingDetailsUseCase (as Koin builds it) offers, from the store's catalog and the account's purchases. */
@RunWith(RobolectricTestRunner::class)
class GetBillingDetailsTest : BackendJob() {
    /** sku to (purchased, platform, enabled) of every product. */
    private fun BillingDetails.state() =
        inApps.associate { it.sku to Triple(it.isPurchased, it.productPlatform, it.isEnabled) } +
            subscriptions.associate { it.sku to Triple(it.isPurchased, it.productPlatform, it.isEnabled) }

    @Test
    fun productsAreMarkedByTheAccountsPurchasesAndALifetimeOnPremiumDisablesThem() = runBlocking {
        val koin = GlobalContext.get()
        // The splash step runs first. The account is then registered fresh, so the first check
        // sees no purchases.
        splash().value()
        koin.get<NetworkClient>().registerUser("Parent", "rules@example.com", "secret").value()
        val details = koin.get<GetBillingDetailsUseCase>()
        val billing = koin.get<BillingRepository>()
        // none means: not purchased, no platform, still on offer.
        val none = Triple(false, null, true)

        // A new account: the products of remote config, none bought, all on offer.
        assertEquals(
            mapOf("premium_lifetime" to none, "premium_weekly" to none, "premium_monthly" to none, "premium_yearly" to none),
            details.execute(this).value().state()
        )

        // A year plan on the account (bought on another device) is marked with its platform.
        billing.createSubscription("""{"orderId":"GPA.5","productId":"premium_yearly","purchaseToken":"t5","acknowledged":true}""").value()
        // Bought through the Android store, so the platform is Android and the product stays
        // enabled.
        val year = Triple(true, ProductPlatform.PLATFORM_ANDROID, true)
        // Only the yearly entry is checked here. The others are left to the final check.
        assertEquals(year, details.execute(this).value().state()["premium_yearly"])

        // A lifetime on the (now premium) account takes every product off offer.
        koin.get<NetworkClient>().createInApp("""{"orderId":"GPA.6","productId":"premium_lifetime","purchaseToken":"t6"}""").value()
        // The lifetime disables every product, bought or not. The yearly plan keeps its purchased
        // flag and platform.
        assertEquals(
            mapOf(
                "premium_lifetime" to Triple(true, ProductPlatform.PLATFORM_ANDROID, false),
                "premium_weekly" to Triple(false, null, false), "premium_monthly" to Triple(false, null, false),
                "premium_yearly" to year.copy(third = false)
            ),
            details.execute(this).value().state()
        )
    }
}
