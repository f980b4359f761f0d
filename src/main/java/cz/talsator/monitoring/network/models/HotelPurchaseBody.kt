/*
 * Names a hotel by id together with a latitude and longitude pair.
 */
package cz.talsator.monitoring.network.models

import com.google.gson.annotations.SerializedName

/**
 * Gson maps hotelId to the JSON key hotelUuid.
 */
data class HotelPurchaseBody(
    @SerializedName("hotelUuid")
    val hotelId: String,
    val latitude: Double,
    val longitude: Double
)
