/*
 * Converts a backend hotel response into the app's Hotel by copying each named field as it is,
 * with no defaults or conversions.
 */
package mapper

import cz.talsator.monitoring.network.models.Hotel
import cz.talsator.monitoring.network.models.HotelResponse

fun HotelResponse.toHotel(): Hotel = Hotel(
    id = id,
    name = name,
    country = country,
    city = city,
    street = street,
    company = company,
    contactPerson = contactPerson,
    createdAt = createdAt,
    email = email,
    latitude = latitude,
    longitude = longitude,
    radius = radius,
    verified = verified,
    zipCode = zipCode
)
