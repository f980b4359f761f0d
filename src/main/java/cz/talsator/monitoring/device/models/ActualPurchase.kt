/*
 * Pairs a SKU being bought with the continuation that awaits its Result of Purchase or Exception.
 */
package cz.talsator.monitoring.device.models

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import cz.talsator.monitoring.device.Result
import kotlin.coroutines.Continuation

data class ActualPurchase(val skuDetails: SkuDetails, val continuation: Continuation<Result<Purchase, Exception>>)
