package cz.talsator.monitoring.core.mappers

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import cz.talsator.monitoring.core.models.SubscriptionDetail
import cz.talsator.monitoring.core.models.SubscriptionPeriod
import org.joda.time.Period

/**
 * The subscriptions of the store with none marked purchased.
 */
fun List<SkuDetails>.toSubscriptionDetails(): List<SubscriptionDetail> = toPurchasedSubscriptions(emptyList())

/**
 * The subscriptions of the store; one is purchased when a purchase holds its sku. The discount
 * is the saving per day against the dearest subscription, and the yearly one is the favourite.
 * A subscription of an unknown period is left out.
 */
fun List<SkuDetails>.toPurchasedSubscriptions(purchases: List<Purchase>): List<SubscriptionDetail> {
    // A sku whose period fromIsoDuration cannot read is dropped here, so it is neither listed nor
    // counted for the dearest price.
    val known = mapNotNull { sku -> SubscriptionPeriod.fromIsoDuration(sku.subscriptionPeriod)?.let { sku to it } }
    // For example, a yearly 10,950,000 micros is 30,000 per day. With no known sku this is 0.0,
    // and every discount is then 0.
    val dearestPerDay = known.maxOfOrNull { (sku, period) -> sku.priceAmountMicros.toDouble() / period.days } ?: 0.0
    return known.map { (sku, period) ->
        val receipt = purchases.find { sku.sku in it.skus }?.originalJson.orEmpty()
        // Against a dearest 100,000 per day, 30,000 gives a discount of 100 - 30 = 70. The dearest
        // itself gets 0, and fractions are cut off.
        val perDay = sku.priceAmountMicros.toDouble() / period.days
        // price keeps the text from the first to the last digit, dropping the currency text around
        // it, so "CZK 129.00" gives "129.00".
        SubscriptionDetail(
            sku = sku.sku,
            period = period,
            freeTrialDays = sku.freeTrialPeriod.takeIf { it.isNotEmpty() }
                ?.let { Period.parse(it).run { weeks * 7 + days } } ?: 0,
            currency = sku.priceCurrencyCode,
            price = sku.price.substring(sku.price.indexOfFirst { it.isDigit() }, sku.price.indexOfLast { it.isDigit() } + 1),
            discount = if (dearestPerDay > 0) (100 - perDay * 100 / dearestPerDay).toInt() else 0,
            isPurchased = receipt.isNotEmpty(),
            isFavourite = period == SubscriptionPeriod.YEAR,
            skuDetails = sku,
            productDetailsJson = sku.originalJson,
            receiptDetailsJson = receipt,
            productPlatform = null,
            isEnabled = true
        )
    }
}
