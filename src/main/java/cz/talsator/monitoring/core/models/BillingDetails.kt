/*
 * Pairs a list of in-app details with a list of subscription details as one value.
 */
package cz.talsator.monitoring.core.models

data class BillingDetails(
    val inApps: List<InAppDetail>,
    val subscriptions: List<SubscriptionDetail>
)
