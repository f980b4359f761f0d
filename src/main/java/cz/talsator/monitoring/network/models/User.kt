/*
 * Account profile whose groupId and accountState are var, so they can be reassigned after
 * construction, while validTo and promoCode may be null.
 */
package cz.talsator.monitoring.network.models

data class User(
    val email: String,
    val hasAnonymousEmail: Boolean,
    val hasTrialEmail: Boolean,
    val appUserId: String,
    var groupId: String,
    var accountState: AccountState,
    val signUpChannel: SignUpChannel,
    val purchases: Purchases,
    val validTo: String?,
    val promoCode: String?
)
