/*
 * Holds a user's account data: state, email, group and user IDs and token, with nullable purchase,
 * feature, validity and promo fields.
 */
package cz.talsator.monitoring.network.models

data class UserResponse(
    var accountState: AccountState,
    val signupChannel: SignUpChannel?,
    val email: String,
    val features: List<Feature>?,
    val groupUUID: String,
    val purchase: PurchaseListResponse?,
    val inapp: PurchaseListResponse?,
    val token: TokenResponse,
    val appUserUUID: String,
    val validTo: String?,
    val promoCode: String?
)
