package app.rtc.manager

import android.os.Handler
import android.os.Looper
import cz.talsator.monitoring.ui.endApp
import cz.talsator.monitoring.ui.waitFor
import cz.talsator.monitoring.webrtc.models.MediaTracks
import cz.talsator.monitoring.webrtc.models.PeerConnectionServers
import cz.talsator.monitoring.webrtc.models.RtcMessageData
import cz.talsator.monitoring.webrtc.models.RtcSubtype
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * Perfect negotiation between two managers whose signalling the test carries by hand: "a" < "b", so "a" is polite.
 */
@RunWith(RobolectricTestRunner::class)
class PeerConnectionManagerTest {
    private class Sent(val subtype: RtcSubtype, val data: RtcMessageData?, val to: String)

    /**
     * Coroutines run on the main looper, which Robolectric advances only when idle() runs it. The
     * test decides when queued work happens.
     */
    private val scope = CoroutineScope(Handler(Looper.getMainLooper()).asCoroutineDispatcher())
    /**
     * Outgoing messages per sender, held until deliver passes them on. Nothing reaches the peer by
     * itself.
     */
    private val sent = mutableMapOf("a" to mutableListOf<Sent>(), "b" to mutableListOf<Sent>())
    /**
     * The last connection state each manager reported, keyed by that manager's own id.
     */
    private val states = mutableMapOf<String, PeerConnection.PeerConnectionState>()
    /**
     * No ICE servers are given, so the two connections rely on local candidates only.
     */
    private val managers = listOf("a", "b").associateWith { id ->
        PeerConnectionManager(id, PeerConnectionServers(emptyList(), emptyList()), object : PeerConnectionManagerListener {
            override fun onMediaTracks(manager: PeerConnectionManager, mediaTracks: MediaTracks, fromDeviceId: String) {}
            override fun onConnectionStateChanged(manager: PeerConnectionManager, state: PeerConnection.PeerConnectionState, fromDeviceId: String) {
                states[id] = state
            }
            override fun onSendMessage(manager: PeerConnectionManager, subtype: RtcSubtype, data: RtcMessageData?, toDeviceId: String) {
                sent.getValue(id) += Sent(subtype, data, toDeviceId)
            }
            override fun onAllConnectionsClosed(manager: PeerConnectionManager) {}
            override fun onBye(manager: PeerConnectionManager, fromDeviceId: String) {}
        }, scope)
    }

    @After
    fun tearDown() {
        managers.values.forEach { it.stopAll() }
        endApp()
    }

    @Test
    fun politeSideAsksForTheOfferAndTheImpoliteSideIgnoresACollidingOffer() {
        val a = managers.getValue("a")
        val b = managers.getValue("b")

        // The polite side makes no offer: an sdp message without data asks the peer for one.
        a.connect("b")
        // Lets the queued connect work, and the message it sends, run before the check.
        idle()
        assertEquals(listOf(RtcSubtype.SDP), sent.getValue("a").map { it.subtype })
        assertNull(sent.getValue("a")[0].data)
        assertTrue(a.getPeerConnection("b")!!.isPolite)
        // Cleared so that the later delivery does not hand b this request a second time.
        sent.getValue("a").clear()

        // The impolite side answers the request with an offer; while that offer is being made, a colliding
        // offer from the peer is ignored (no answer goes out).
        b.handleMessage("a", RtcSubtype.SDP, null)
        // Sent before idle(), so b is still making the offer the request asked for when this one
        // arrives. It counts as a collision.
        b.handleMessage("a", RtcSubtype.SDP, sdp(SessionDescription.Type.OFFER))
        idle()
        val offers = sent.getValue("b").filter { it.subtype == RtcSubtype.SDP }
        // Exactly one SDP, b's own offer. An answer to the colliding offer would make this list
        // two long.
        assertEquals(listOf(SessionDescription.Type.OFFER), offers.map { it.description()!!.type })

        // The polite side takes the offer and answers it; the candidates follow and both connect.
        waitFor {
            // Each round drains both queues, because every answer or candidate can make the other
            // side send more.
            deliver("b", b, a)
            deliver("a", a, b)
            states["a"] == PeerConnection.PeerConnectionState.CONNECTED && states["b"] == PeerConnection.PeerConnectionState.CONNECTED
        }
        // delivered keeps every message passed on, so the answer is still visible after the queues
        // were drained.
        assertTrue(delivered.any { it.subtype == RtcSubtype.SDP && it.description()?.type == SessionDescription.Type.ANSWER })
        assertTrue(delivered.any { it.subtype == RtcSubtype.ADD_ICE })

        // An answer that arrives with no offer of ours pending is ignored, not applied (which would fail).
        var result: Error? = Error("not completed")
        // No offer of b's is pending now. result starts non-null, so null proves the callback ran
        // and reported no error.
        b.getPeerConnection("a")!!.setRemoteSdp(sdp(SessionDescription.Type.ANSWER).sessionDescription) { result = it }
        idle()
        assertNull(result)
    }

    /**
     * Initialised with the instance, before the test runs, even though it is declared below the
     * test.
     */
    private val delivered = mutableListOf<Sent>()

    private fun deliver(from: String, sender: PeerConnectionManager, receiver: PeerConnectionManager) {
        val queue = sent.getValue(from)
        while (queue.isNotEmpty()) {
            // Taking from the front keeps send order. Replies from the receiver go to its own
            // queue, not this one.
            val message = queue.removeAt(0)
            delivered += message
            receiver.handleMessage(from, message.subtype, message.data)
        }
    }

    private fun Sent.description() = (data as? RtcMessageData.SessionDescription)?.sessionDescription

    private fun sdp(type: SessionDescription.Type) = RtcMessageData.SessionDescription(SessionDescription(type, "colliding"))

    private fun idle() {
        // Five rounds of main-looper work with 20 ms pauses, about 100 ms, so work posted from
        // other threads has time to arrive.
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
