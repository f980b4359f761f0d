/*
 * Turns the billing library's acknowledgement callback into the result of a suspended coroutine.
 * It holds the purchase and the caller's continuation and resumes that continuation once per
 * callback. On an OK response it returns the purchase JSON with its acknowledged flag set to true;
 * otherwise it returns a Failure that carries the billing debug message.
 */
package billing

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import timber.log.Timber
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class AcknowledgeListener(
        private val purchase: Purchase,
        private val continuation: Continuation<Result<String, Exception>>
) : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Timber.tag("AckSub").d("Subscription has been successfully acknowledged")
            Timber.tag("AckSub").d("originalJson: ${purchase.originalJson}")
            // The purchase still holds the JSON from before acknowledgement, so the flag is
            // rewritten as text. Only the exact substring without spaces is swapped; any other
            // spelling is passed through unchanged.
            val acknowledgedJson = purchase.originalJson.replace("\"acknowledged\":false", "\"acknowledged\":true")
            Timber.tag("AckSub").d("acknowledgedJson: $acknowledgedJson")
            continuation.resume(Success(acknowledgedJson))
        } else {
            Timber.e("Subscription acknowledge purchase error: ${billingResult.debugMessage}")
            continuation.resume(Failure(Exception(billingResult.debugMessage)))
        }
    }
}
