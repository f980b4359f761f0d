/*
 * Describes one hotel by its address, optional contact details, creation time, coordinates, an
 * integer radius and a verified flag.
 */
package cz.talsator.monitoring.network.models

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON key uuid onto id, and company, contactPerson and email are the only nullable
 * fields.
 */
data class Hotel(
    @SerializedName("uuid")
    val id: String,
    val name: String,
    val country: String,
    val city: String,
    val street: String,
    val company: String?,
    val contactPerson: String?,
    val createdAt: Long,
    val email: String?,
    val latitude: Double,
    val longitude: Double,
    val radius: Int,
    val verified: Boolean,
    val zipCode: String
)
