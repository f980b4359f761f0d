/*
 * Runs one pass through the app's NetworkClient, taken from Koin, against the test backend. It
 * registers a device, reads the server settings, pairs a second device, registers and logs in a
 * user, then creates and lists a subject. The steps feed one another: the first device's id is
 * stored and set as a Koin property before the later calls, and the code from requestPairing is
 * what createPairing consumes. endApp in finally stops Koin even when an assertion fails.
 */
package cz.talsator.monitoring.network

import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.models.Capabilities
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.exceptions.PairingCodeNotFoundException
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.endApp
import cz.talsator.monitoring.ui.monitoring.value
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** NetworkImpl, built by the app's network module from the app's classes, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetworkImplTest : BackendJob() {
    @Test
    fun pairsLogsInAndKeepsSubjectsOnTheBackend() = runBlocking {
        // Creates the Application first, so the Koin context read next exists.
        RuntimeEnvironment.getApplication()
        val koin = GlobalContext.get()
        try {
            val network = koin.get<NetworkClient>()
            val storage = koin.get<DeviceStorage>()
            assertEquals(backend.baseUrl, network.getBaseUrl())

            val caps = Capabilities(emptyList(), emptySet(), false)
            val parent = network.registerDevice("Google", "Pixel", caps).value()
            // The parent's id is saved in DeviceStorage and set as the x-device-uuid property
            // before any later call.
            storage.setDeviceId(parent.id)
            koin.setProperty("x-device-uuid", parent.id)
            assertEquals("Pixel", parent.name)

            // The settings must point the messenger at the test backend's broker: localhost and
            // its MQTT port.
            val settings = network.fetchServersSettings().value()
            assertEquals("127.0.0.1", settings.mqttServer.hostname)
            assertEquals(backend.mqttPort, settings.mqttServer.port)

            val pairing = network.requestPairing(parent.id, null).value()
            val child = network.registerDevice("Google", "Pixel 2", caps).value()
            // The child consumes the parent's code. Both users must then share one group.
            val consumed = network.createPairing(pairing.pairingCode, child.id).value()
            assertEquals(pairing.user.groupId, consumed.user.groupId)
            // A code the backend never issued must come back as a Failure holding
            // PairingCodeNotFoundException, not as a thrown error.
            val unknown = network.createPairing("000000", child.id)
            assertTrue(unknown is Failure && unknown.exception is PairingCodeNotFoundException)

            network.registerUser("Parent", "parent@example.com", "secret").value()
            val user = network.loginWithEmail(parent.id, "parent@example.com", "secret").value()
            assertEquals("parent@example.com", user.email)
            // After login, getUser must return the same account.
            assertEquals(user.email, network.getUser().value().email)

            // A subject created in the user's group must be listed back by name.
            network.createSubject(user.groupId, Subject(name = "Baby")).value()
            assertEquals(listOf("Baby"), network.fetchSubjects(user.groupId).value().map { it.name })
        } finally {
            endApp()
        }
    }
}
