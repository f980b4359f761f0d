/*
 * Drives UserRepositoryImpl with a NetworkClient whose user, hotel and purchase-verification calls
 * return replies the test sets. Every other call delegates to the real client from the app's Koin
 * graph. Each assertion sets the backend's user, reads the account state, and checks which
 * UserAccountState comes out. The cases cover the premium variants, trial time from storage or
 * remote config, and a missing user.
 */
package cz.talsator.monitoring.core.repositories.user

import cz.talsator.monitoring.core.repositories.user.models.UserAccountState
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.NetworkClient
import cz.talsator.monitoring.network.exceptions.UserNotFoundException
import cz.talsator.monitoring.network.models.AccountState
import cz.talsator.monitoring.network.models.Hotel
import cz.talsator.monitoring.network.models.Purchases
import cz.talsator.monitoring.network.models.SignUpChannel
import cz.talsator.monitoring.network.models.User
import cz.talsator.monitoring.ui.endApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** UserRepositoryImpl's account-state rules, for what the backend reports about the user. */
@RunWith(RobolectricTestRunner::class)
class UserRepositoryImplTest {
    @After
    fun tearDown() = endApp()

    @Test
    fun accountStateFollowsTheRules() = runBlocking {
        RuntimeEnvironment.getApplication()
        val koin = GlobalContext.get()
        val real = koin.get<NetworkClient>()
        var reply: Result<User, Exception> = Failure(UserNotFoundException())
        var hotel: Result<Hotel, Exception> = Failure(Exception("no hotel"))
        // With Kotlin delegation, only the three overridden calls read the mutable reply and
        // hotel; the rest go to the real client.
        val network = object : NetworkClient by real {
            override suspend fun getUser() = reply
            override suspend fun getHotel() = hotel
            override suspend fun verifyPurchases(): Result<Unit, Exception> = Success(Unit)
        }
        val storage = koin.get<DeviceStorage>()
        // Built by hand rather than taken from Koin, so the repository gets the stubbed network
        // but the app's real storage and other dependencies.
        val repository = UserRepositoryImpl(koin.get(), network, storage, koin.get(), koin.get())
        // Each call replaces the backend's user with one in state s, keeping the other fields
        // fixed, and reads the state through getUserAccountState(true).
        fun state(s: AccountState, channel: SignUpChannel = SignUpChannel.UNKNOWN, validTo: String? = null, promo: String? = null) =
            runBlocking {
                reply = Success(User("a@example.com", false, false, "u", "g", s, channel, Purchases(emptyList(), emptyList()), validTo, promo))
                (repository.getUserAccountState(true) as Success).value
            }

        // A hotel reply exists only for this first case. Once the hotel call fails, the same
        // PREMIUM and MASTER user without a promo becomes plain Premium.
        hotel = Success(Hotel("h", "Stand-in Hotel", "CZ", "Brno", "Main 1", null, null, 0, null, 0.0, 0.0, 1, true, "60200"))
        assertEquals(UserAccountState.HotelPremium("Stand-in Hotel", "2030-01-01"),
            state(AccountState.PREMIUM, SignUpChannel.MASTER, validTo = "2030-01-01", promo = "P"))
        // Hotel only for MASTER sign-ups; then promo code, then plain premium.
        assertEquals(UserAccountState.PromoCodePremium("P"), state(AccountState.PREMIUM, validTo = "2030-01-01", promo = "P"))
        hotel = Failure(Exception("no hotel"))
        assertEquals(UserAccountState.Premium, state(AccountState.PREMIUM, SignUpChannel.MASTER, validTo = "2030-01-01"))
        assertEquals(UserAccountState.PremiumPending, state(AccountState.PREMIUM_PENDING))
        assertEquals(UserAccountState.PremiumExpired, state(AccountState.PREMIUM_EXPIRED))
        // No stored trial time: remote config's trialPeriod (1800 s) in milliseconds.
        assertEquals(UserAccountState.Trial(1_800_000), state(AccountState.TRIAL))
        assertEquals(UserAccountState.TrialExpired, state(AccountState.TRIAL_EXPIRED))
        // A stored trial time of 0 turns a TRIAL user into TrialExpired, and 5000 is reported as
        // is, so a stored time takes precedence over the 1800 s default.
        repository.saveTrialTime(0)
        assertEquals(UserAccountState.TrialExpired, state(AccountState.TRIAL))
        repository.saveTrialTime(5_000)
        assertEquals(UserAccountState.Trial(5_000), state(AccountState.TRIAL))

        reply = Failure(UserNotFoundException())
        // A failed user lookup comes back as a Failure carrying the same exception, not as a
        // default state.
        val missing = repository.getUserAccountState(true)
        assertTrue(missing is Failure && missing.exception is UserNotFoundException)
    }
}
