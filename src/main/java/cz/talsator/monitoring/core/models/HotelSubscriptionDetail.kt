package cz.talsator.monitoring.core.models

/**
 * Premium granted by a hotel stay, shown by the hotel's name.
 */
data class HotelSubscriptionDetail(val name: String)
