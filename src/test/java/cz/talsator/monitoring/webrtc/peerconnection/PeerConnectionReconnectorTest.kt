package cz.talsator.monitoring.webrtc.peerconnection

import android.os.Handler
import android.os.Looper
import cz.talsator.monitoring.ui.endApp
import cz.talsator.monitoring.webrtc.models.ReconnecterSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.webrtc.PeerConnection.IceConnectionState
import org.webrtc.PeerConnection.PeerConnectionState
import java.time.Duration

/**
 * The reconnector's timeouts (3 s general, 5 s after DISCONNECTED, at once on FAILED, 30 s not connected) on the
 * paused main looper, whose clock the test moves.
 */
@RunWith(RobolectricTestRunner::class)
class PeerConnectionReconnectorTest {
    private var ice = IceConnectionState.NEW
    private var renegotiations = 0
    private var forcedReconnects = 0
    /**
     * Nothing on the main looper runs until advance() moves its clock, so each timeout is hit to
     * the millisecond.
     */
    private val reconnector = PeerConnectionReconnector(
        CoroutineScope(Handler(Looper.getMainLooper()).asCoroutineDispatcher()),
        object : PeerConnectionReconnector.ConnectionListener {
            // The reconnector reads the state back from here, so each step sets ice before
            // notifying.
            override fun getIceConnectionState() = ice
            // Each closeConnection call counts as one renegotiation.
            override fun closeConnection() { renegotiations++ }
            override fun onDisconnectedTooLong() { forcedReconnects++ }
        },
        ReconnecterSettings.DEFAULT
    )

    @After
    fun tearDown() = endApp()

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun renegotiatesAfterItsTimeoutsUntilIceConnectsAndForcesAReconnectAfter30s() {
        // Checking: a renegotiation after 3 s, and again every 3 s while ICE stays down.
        ice = IceConnectionState.CHECKING
        reconnector.onIceConnectionStateChanged(ice)
        reconnector.onPeerConnectionStateChanged(PeerConnectionState.CONNECTING)
        // 2 999 ms then 1 ms pins the first retry at exactly 3 000 ms.
        advance(2_999)
        assertEquals(0, renegotiations)
        advance(1)
        assertEquals(1, renegotiations)
        advance(3_000)
        assertEquals(2, renegotiations)

        // Connected stops the retries and the 30 s countdown.
        ice = IceConnectionState.CONNECTED
        reconnector.onIceConnectionStateChanged(ice)
        reconnector.onPeerConnectionStateChanged(PeerConnectionState.CONNECTED)
        // 40 s is past the 30 s countdown, so a forced reconnect would have shown if Connected had
        // not stopped it.
        advance(40_000)
        assertEquals(2, renegotiations)
        assertEquals(0, forcedReconnects)

        // Disconnected: renegotiation only after 5 s.
        ice = IceConnectionState.DISCONNECTED
        reconnector.onIceConnectionStateChanged(ice)
        reconnector.onPeerConnectionStateChanged(PeerConnectionState.DISCONNECTED)
        advance(4_999)
        assertEquals(2, renegotiations)
        advance(1)
        assertEquals(3, renegotiations)

        // Failed: renegotiation at once.
        ice = IceConnectionState.FAILED
        reconnector.onIceConnectionStateChanged(ice)
        // No clock advance: FAILED triggers the renegotiation at once.
        assertEquals(4, renegotiations)

        // Not connected for 30 s since the drop: a forced reconnect, once.
        advance(30_000 - 5_000 - 1)
        assertEquals(0, forcedReconnects)
        advance(1)
        assertEquals(1, forcedReconnects)
    }
}
