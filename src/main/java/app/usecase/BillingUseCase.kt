/*
 * Looks up subscription details for the input string by delegating to
 * BillingRepository.querySubscriptionDetails and returning its Result as is, failure included.
 */
package app.usecase

import app.billing.BillingRepository
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.core.models.SubscriptionDetail
import cz.talsator.monitoring.device.Result

class BillingUseCase(
    private val billing: BillingRepository
) : BaseInputOutputUseCase<String, Result<SubscriptionDetail, Exception>>() {
    override suspend fun execute(input: String): Result<SubscriptionDetail, Exception> =
        billing.querySubscriptionDetails(input)
}
