package app.work

import cz.talsator.monitoring.core.models.SubscriptionPurchaseResult

/**
 * Background work of the app; implemented by [SubscriptionWorkScheduler].
 */
interface WorkScheduler {
    fun enqueueRefreshTokens()
    /**
     * Receives the whole SubscriptionPurchaseResult to schedule work for.
     */
    fun enqueueAcknowledgement(result: SubscriptionPurchaseResult)
}
