/*
 * Background job that completes a subscription purchase. It reads a purchase result stored as JSON
 * in the work input, acknowledges it with the billing repository, then registers the subscription
 * using the value the acknowledgement returned. The two steps run strictly in order, since
 * createSubscription consumes what acknowledgePurchase returns. A failure in either step passes
 * the exception to the shared retry policy in BaseWorker. createWorkSettings builds the matching
 * schedule: network required, a one-minute delay and linear backoff.
 */
package cz.talsator.monitoring.core.repositories.work

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.WorkerParameters
import app.analytics.AnalyticsTracker
import app.billing.BillingRepository
import app.work.settings.BackoffCriteria
import app.work.settings.DelayCriteria
import app.work.settings.OneTimeWorkerSettings
import com.google.gson.Gson
import cz.talsator.monitoring.core.models.SubscriptionPeriod
import cz.talsator.monitoring.core.models.SubscriptionPurchaseResult
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class AcknowledgeSubscriptionWorker(context: Context, workerParams: WorkerParameters) :
    BaseWorker(context, workerParams), KoinComponent {

    private val analytics: AnalyticsTracker by inject()
    private val purchaseAcknowledger: BillingRepository by inject()
    private val gson: Gson by inject()

    override suspend fun doWork(): Result {
        // The JSON comes from the "data" input key and is mapped back onto
        // SubscriptionPurchaseResult by Gson.
        val data = getDataJson()
        val purchaseResult = gson.fromJson<SubscriptionPurchaseResult>(
            data,
            SubscriptionPurchaseResult::class.java
        )
        Timber.tag("AckSubWorker").d("Trying to acknowledge subscription: $purchaseResult")
        val purchaseAcknowledgement = purchaseAcknowledger.acknowledgePurchase(purchaseResult.purchase)

        return when (purchaseAcknowledgement) {
            is Success -> {
                val data = purchaseAcknowledgement.value
                Timber.tag("AckSubWorker").d("Original JSON: $data")
                // Runs only after acknowledgement succeeded and is fed its result; a retry reruns
                // doWork from the start, so both steps repeat.
                when (val createSubscription = purchaseAcknowledger.createSubscription(data)) {
                    is Success -> {
                        createSubscription.value
                        Timber.tag("AckSubWorker").d("Subscription is successfully acknowledged.")
                        // Each of the three subscription periods maps to its own analytics event,
                        // which is sent only when both steps succeeded.
                        analytics.logEvent(
                            when (purchaseResult.subscriptionDetail.period) {
                                SubscriptionPeriod.WEEK -> "purchase_week_successful"
                                SubscriptionPeriod.MONTH -> "purchase_month_successful"
                                SubscriptionPeriod.YEAR -> "purchase_year_successful"
                            }
                        )
                        Result.success()
                    }
                    is Failure -> {
                        Timber.tag("AckSubWorker").d("Create subscription failed: ${createSubscription.exception}")
                        Timber.e("Create subscription failed: ${createSubscription.exception}")
                        retryOrFail(createSubscription.exception)
                    }
                }
            }
            is Failure -> {
                Timber.tag("AckSubWorker").d("Acknowledgement failed: ${purchaseAcknowledgement.exception}")
                Timber.e("Acknowledge subscription failed: ${purchaseAcknowledgement.exception}")
                retryOrFail(purchaseAcknowledgement.exception)
            }
        }
    }

    companion object {

        /**
         * Uses the purchase's orderId as the work id, tying each scheduled job to one order. Under
         * WorkManager's LINEAR policy the wait grows by the 30000 ms base on each retry, so
         * roughly 30 s, 60 s, 90 s and 120 s across the four retries BaseWorker allows.
         */
        fun createWorkSettings(result: SubscriptionPurchaseResult) =
            OneTimeWorkerSettings(
                workId = result.purchase.orderId,
                constraints = CONSTRAINTS,
                delayCriteria = DelayCriteria(1, TimeUnit.MINUTES),
                backoffCriteria = BackoffCriteria(
                    BackoffPolicy.LINEAR,
                    30000L,
                    TimeUnit.MILLISECONDS
                ),
                data = result
            ).also { Timber.tag("AckSubWorker").d("Work settings: $it") }

        /**
         * Work only starts while a connected network is available.
         */
        private val CONSTRAINTS: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
    }
}
