/*
 * Registers a user so that tokens are stored, then advances Robolectric's clock until the stored
 * refresh token changes. It then checks three things: the backend received the old refresh token,
 * the access token changed, and an authenticated call with the new tokens still returns the
 * registered user.
 */
package cz.talsator.monitoring.core.repositories.work

import app.usecase.GetAppStateUseCase
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.NetworkClient
import cz.talsator.monitoring.ui.monitoring.value
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/** The token refresh that the launch schedules swaps both tokens, and the backend takes the new access token. */
class RefreshTokensWorkerTest : WorkTest() {
    @Test
    fun theScheduledRefreshStoresNewTokensThatTheBackendAccepts() {
        val koin = GlobalContext.get()
        val network = koin.get<NetworkClient>()
        val storage = koin.get<DeviceStorage>()
        val before = offMain {
            koin.get<GetAppStateUseCase>().execute().value()
            network.registerUser("Parent", "refresh@example.com", "secret").value()
            storage.getAccessToken() to storage.getRefreshToken()
        }

        // The debug build refreshes every 15 minutes.
        val after = advanceUntil(Duration.ofMinutes(5)) {
            // Returns null while the refresh token still equals the one read after sign-up, so the
            // clock moves on another 5 minutes.
            runBlocking { storage.getAccessToken() to storage.getRefreshToken() }.takeIf { it.second != before.second }
        }

        assertTrue(backend.received.any { it.startsWith("POST v1/refresh_token ") && it.contains(before.second) })
        assertNotEquals(before.first, after.first)
        assertEquals("refresh@example.com", offMain { network.getUser().value().email })
    }
}
