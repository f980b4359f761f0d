/*
 * Models the states a user account can be in as a closed set. Three states carry data and compare
 * by value on their fields, and the rest are singletons compared by identity. Being sealed and
 * Serializable lets callers match on it exhaustively and pass it where Java serialization is
 * required. isPremium reduces the whole set to one yes/no answer.
 */
package cz.talsator.monitoring.core.repositories.user.models

import java.io.Serializable

sealed class UserAccountState : Serializable {

    /**
     * Equality and hash depend only on remainingTrialTime, so two Trial values with the same
     * number compare equal, as with a data class.
     */
    class Trial(val remainingTrialTime: Long) : UserAccountState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Trial) return false

            if (remainingTrialTime != other.remainingTrialTime) return false

            return true
        }

        override fun hashCode(): Int {
            return remainingTrialTime.hashCode()
        }

        override fun toString(): String {
            return "Trial(remainingTrialTime=$remainingTrialTime)"
        }
    }

    object TrialExpired : UserAccountState()
    object PremiumExpired : UserAccountState()
    object Premium : UserAccountState()
    object PremiumPending : UserAccountState()
    object Idle : UserAccountState()
    object NotFound : UserAccountState()

    /**
     * Both fields take part in equals and hashCode; unlike Trial, remainingTime is kept as text
     * rather than a number.
     */
    class HotelPremium(
        val hotelName: String,
        val remainingTime: String
    ) : UserAccountState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is HotelPremium) return false

            if (hotelName != other.hotelName) return false
            if (remainingTime != other.remainingTime) return false

            return true
        }

        override fun hashCode(): Int {
            var result = hotelName.hashCode()
            result = 31 * result + remainingTime.hashCode()
            return result
        }

        override fun toString(): String {
            return "HotelPremium(hotelName=$hotelName, remainingTime=$remainingTime)"
        }
    }

    class PromoCodePremium(val name: String) : UserAccountState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PromoCodePremium) return false

            if (name != other.name) return false

            return true
        }

        override fun hashCode(): Int {
            return name.hashCode()
        }

        override fun toString(): String {
            return "PromoCodePremium(name=$name)"
        }
    }

    /**
     * Uses type checks, so only Premium, PremiumPending and any PromoCodePremium give true; Trial,
     * HotelPremium and the expired, idle and not-found states give false.
     */
    fun isPremium() = this is Premium || this is PremiumPending || this is PromoCodePremium
}
