package cz.talsator.monitoring.firebaseMessaging

import android.os.Looper
import app.usecase.GetAppStateUseCase
import backend.BackendStandIn
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.network.NetworkClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J25: the messaging service, as the system starts it, hands a new token to the backend. */
@RunWith(RobolectricTestRunner::class)
class FirebaseMessagingServiceTest {
    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendStandIn().start()
            System.setProperty("backend.url", backend.baseUrl)
            System.setProperty("connectivity.probe", "127.0.0.1:${backend.port}")
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
            System.clearProperty("backend.url")
            System.clearProperty("connectivity.probe")
        }
    }

    @After
    fun tearDown() = stopKoin()

    private fun <T : Any> Result<T, Exception>.value() = when (this) {
        is Success -> value
        is Failure -> throw exception
    }

    @Test
    fun aNewTokenIsSentToTheBackend() {
        val koin = GlobalContext.get()
        runBlocking {
            koin.get<GetAppStateUseCase>().execute().value()
            koin.get<NetworkClient>().registerUser("Parent", "fcm@example.com", "secret").value()
        }
        val service = Robolectric.buildService(UserFirebaseMessagingService::class.java).create().get()

        service.onNewToken("fcm-token-1")

        for (round in 1..100) {
            if (backend.received.any { it.startsWith("PUT v1/notifications/update ") }) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(backend.received.toString(), backend.received.any { it.startsWith("PUT v1/notifications/update ") && it.contains("fcm-token-1") })
    }
}
