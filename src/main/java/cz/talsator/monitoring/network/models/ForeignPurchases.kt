/*
 * Groups foreign purchases into subscriptions and in-app purchases, kept as separate lists.
 */
package cz.talsator.monitoring.network.models

import cz.talsator.monitoring.device.models.ForeignPurchase

data class ForeignPurchases(
    val subscriptions: List<ForeignPurchase>,
    val inApps: List<ForeignPurchase>
)
