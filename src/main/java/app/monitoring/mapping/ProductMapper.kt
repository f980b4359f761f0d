/*
 * Turns the store's product details into InAppDetail models and marks each product purchased if a
 * matching purchase exists.
 */
package app.monitoring.mapping

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import cz.talsator.monitoring.core.models.InAppDetail
import timber.log.Timber

fun parseInAppDetails(inAppDetails: List<SkuDetails>, alreadyPurchasedInApps: List<Purchase>): List<InAppDetail> =
    if (inAppDetails.isEmpty())
        /**
         * An empty detail list returns at once and skips the purchase lookup.
         */
        emptyList<InAppDetail>().also { Timber.d("There are no in apps to be parsed.") }
    else {
        ArrayList<InAppDetail>().run {
            inAppDetails.forEach { iap ->
                val productId = iap.sku
                // Only the first purchase listing this product id is used.
                val purchase = alreadyPurchasedInApps.find {
                    productId in it.skus
                }
                // Without a purchase the receipt is an empty string, which is also what sets
                // isPurchased to false.
                val purchaseData = purchase?.originalJson ?: ""
                add(
                    InAppDetail(
                        sku = iap.sku,
                        currency = iap.priceCurrencyCode,
                        price = iap.price.extractPrice(),
                        isPurchased = purchaseData.isNotEmpty(),
                        skuDetails = iap,
                        originalJson = iap.originalJson,
                        receiptDetailsJson = purchaseData,
                        null,
                        true,
                    )
                )
            }
            Timber.d("In apps parsed successfully: $this")
            toList<InAppDetail>()
        }
    }

/**
 * Keeps the text from the first digit to the last, so "US$1,299.99" gives "1,299.99".
 */
private fun String.extractPrice() = substring(indexOfFirst { it.isDigit() }, indexOfLast { it.isDigit() } + 1)
