/*
 * Gson reads the JSON key accountStateEnum into an AccountState value.
 */
package cz.talsator.monitoring.network.models

import com.google.gson.annotations.SerializedName

data class HotelVerificationResponse(
    @SerializedName("accountStateEnum")
    val accountState: AccountState
)
