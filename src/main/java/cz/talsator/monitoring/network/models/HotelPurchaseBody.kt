package cz.talsator.monitoring.network.models

import s3.c_2

/**
 * Purchase body; hotelId is written under the JSON key "hotelUuid".
 */
data class HotelPurchaseBody(
    @c_2("hotelUuid")
    val hotelId: String,
    val latitude: Double,
    val longitude: Double
)
