/*
 * Signals an expired Hotel Premium account, always with the same fixed message.
 */
package cz.talsator.monitoring.network.exceptions

class HotelPremiumSubscriptionExpired : Exception("Hotel Premium account expired")
