package cz.talsator.monitoring.network.models

import s3.c_2

/**
 * Reads the JSON key "accountStateEnum" into accountState.
 */
data class HotelVerificationResponse(
    @c_2("accountStateEnum")
    val accountState: AccountState
)
