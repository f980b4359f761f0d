/*
 * Purchase record read by Gson, in which only id, verified and platformForeign are declared
 * non-null.
 */
package cz.talsator.monitoring.network.models

import cz.talsator.monitoring.device.models.ProductPlatform
import cz.talsator.monitoring.device.models.PurchasePeriod
import com.google.gson.annotations.SerializedName

/**
 * The JSON key platform fills platformForeign, while snake_case names such as valid_to match their
 * keys directly.
 */
data class PurchaseResponse(
    val id: Long,

    val period: PurchasePeriod?,

    val productId: String?,

    val savedAt: Long?,

    val transactionId: String?,

    val valid: Boolean?,

    val valid_from: Long?,

    val valid_to: Long?,

    val verified: Boolean,

    val verified_at: Long?,

    val renewalFailure: RenewalFailure?,

    @SerializedName("platform")
    val platformForeign: ProductPlatform
)
