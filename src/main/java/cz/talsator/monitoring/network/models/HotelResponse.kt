/*
 * Holds the same fourteen fields, with the same types, as Hotel, only declared in a different
 * order.
 */
package cz.talsator.monitoring.network.models

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON key uuid onto id, and company, contactPerson and email may be null.
 */
data class HotelResponse(
    @SerializedName("uuid")
    val id: String,
    val name: String,
    val city: String,
    val company: String?,
    val contactPerson: String?,
    val country: String,
    val createdAt: Long,
    val email: String?,
    val latitude: Double,
    val longitude: Double,
    val radius: Int,
    val street: String,
    val verified: Boolean,
    val zipCode: String
)
