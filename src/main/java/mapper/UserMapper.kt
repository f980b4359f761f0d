/*
 * Converts the user response. Both purchase lists become ProductPurchase lists, and a missing
 * sign-up channel becomes UNKNOWN.
 */
package mapper

import cz.talsator.monitoring.device.models.ProductPurchase
import cz.talsator.monitoring.network.models.PurchaseListResponse
import cz.talsator.monitoring.network.models.Purchases
import cz.talsator.monitoring.network.models.SignUpChannel
import cz.talsator.monitoring.network.models.User
import cz.talsator.monitoring.network.models.UserResponse

/**
 * Builds the app's [User] from the backend's user; anonymous and trial accounts are told by the
 * suffix of their e-mail.
 */
object UserMapper {
    /**
     * The two flags are tested separately: "kid@trial-user.trial" gives hasTrialEmail true and
     * hasAnonymousEmail false, and an ordinary address gives both false.
     */
    fun toUser(response: UserResponse): User = User(
        email = response.email,
        hasAnonymousEmail = response.email.endsWith("@anonymous-user.anonymous"),
        hasTrialEmail = response.email.endsWith("@trial-user.trial"),
        appUserId = response.appUserUUID,
        groupId = response.groupUUID,
        accountState = response.accountState,
        signUpChannel = response.signupChannel ?: SignUpChannel.UNKNOWN,
        purchases = Purchases(response.purchase.toProductPurchases(), response.inapp.toProductPurchases()),
        validTo = response.validTo,
        promoCode = response.promoCode
    )

    /**
     * A null response or null list yields an empty list, and a missing productId becomes an empty
     * string; purchase and inapp are mapped the same way.
     */
    private fun PurchaseListResponse?.toProductPurchases(): List<ProductPurchase> =
        this?.list.orEmpty().map { ProductPurchase(it.productId.orEmpty(), it.platformForeign, it.period) }
}
