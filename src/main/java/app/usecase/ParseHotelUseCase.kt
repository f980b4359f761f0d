/*
 * Turns a hotel JSON string into a Hotel with Gson and asks BillingRepository to verify that
 * hotel's id against a location built from the hotel's own coordinates.
 */
package app.usecase

import app.billing.BillingRepository
import com.google.gson.Gson
import cz.talsator.monitoring.core.domain.BaseInputOutputUseCase
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.models.UserLocation
import cz.talsator.monitoring.network.models.Hotel
import timber.log.Timber

class ParseHotelUseCase(
	private val billingRepository: BillingRepository,
	private val gson: Gson
) : BaseInputOutputUseCase<ParseHotelUseCase.Input, Result<Unit, Exception>>() {
	data class Input(
		val hotelString: String,
		val latitude: Double,
		val longitude: Double
	)

	override suspend fun execute(input: Input): Result<Unit, Exception> {
		/**
		 * Exceptions from parsing, building the location or verifyHotelLocation are logged and
		 * returned as Failure, so errors reach callers only as a Result.
		 */
		try {
			val hotel = gson.fromJson(input.hotelString, Hotel::class.java)
			Timber.d("Hotel from json: $hotel")

			val userLocation = UserLocation(hotel.latitude, hotel.longitude)
			return billingRepository.verifyHotelLocation(hotel.id, userLocation)
		} catch (e: Exception) {
			Timber.d("Failed to parse hotel due to: $e")
			return Failure(e)
		}
	}
}
