/*
 * Groups two non-null ProductPurchase lists, one for subscriptions and one for in-app items.
 */
package cz.talsator.monitoring.network.models

import cz.talsator.monitoring.device.models.ProductPurchase

data class Purchases(val subscriptions : List<ProductPurchase>,
                     val inApps : List<ProductPurchase>)
