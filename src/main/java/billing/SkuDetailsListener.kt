/*
 * Receives the billing library's SKU-detail response and resumes the waiting querySkuDetails
 * coroutine with either the list of details or a Failure. skuType is used only in log messages.
 * Each response resumes the continuation once.
 */
package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import timber.log.Timber
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class SkuDetailsListener(
        private val skuType: String,
        private val continuation: Continuation<Result<List<SkuDetails>, Exception>>
) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(billingResult: BillingResult, details: List<SkuDetails>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Timber.d("Details for $skuType successfully loaded: $details")

            // A null details list together with an OK response is returned as an empty list rather
            // than as an error.
            continuation.resume(Success(details ?: listOf()))
        } else {
            val errorMessage = billingResult.debugMessage

            Timber.e("Details for $skuType failed with error: $errorMessage")

            continuation.resume(Failure(Exception(errorMessage)))
        }
    }
}
