/*
 * Consumes a purchase through the billing repository, passing the caller's coroutine scope on and
 * returning its Result unchanged.
 */
package app.usecase

import app.billing.BillingRepository
import com.android.billingclient.api.Purchase
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.device.Result
import kotlinx.coroutines.CoroutineScope

class PurchaseUseCase(
    private val billing: BillingRepository,
) : BaseInputOutputUseCase<CoroutineScope, Result<Purchase, Exception>>() {

    override suspend fun execute(input: CoroutineScope): Result<Purchase, Exception> {
        return billing.consumePurchase(coroutineScope = input)
    }
}
