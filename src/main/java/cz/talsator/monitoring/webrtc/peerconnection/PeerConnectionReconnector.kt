/*
 * Recovers a WebRTC peer connection from ICE and peer-connection state changes, using two
 * coroutine jobs launched in the caller's scope. timeoutJob waits a set delay, then closes and
 * re-arms while ICE has not settled. disconnectedJob tells the listener once the peer connection
 * stays out of CONNECTED past a threshold. All actions go through ConnectionListener, which
 * dispose() detaches.
 */
package cz.talsator.monitoring.webrtc.peerconnection

import cz.talsator.monitoring.webrtc.models.ReconnecterSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.webrtc.PeerConnection
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

/**
 * Jobs are launched in the given scope's context, so cancelling that scope cancels them too.
 */
class PeerConnectionReconnector(
    private val scope: CoroutineScope,
    private var listener: ConnectionListener?,
    private val settings: ReconnecterSettings
) : CoroutineScope {

    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    private var timeoutJob: Job? = null

    private var disconnectedJob: Job? = null

    /**
     * Runs when a timeout elapses: a settled ICE state drops the timeout, otherwise the connection
     * is closed and a general timeout is re-armed, so retries repeat every
     * generalMessageTimeoutInMs until ICE settles.
     */
    private fun retryIfNotConnected() {
        if (isIceConnected()) {
            timeoutJob?.cancel()
        } else {
            listener?.closeConnection()
            startTimeout()
        }
    }

    /**
     * CLOSED also counts as settled and stops retries; with no listener the state is null and this
     * returns false.
     */
    private fun isIceConnected(): Boolean {
        val iceConnectionState = listener?.getIceConnectionState()
        return iceConnectionState == PeerConnection.IceConnectionState.CONNECTED
                || iceConnectionState == PeerConnection.IceConnectionState.CLOSED
                ||iceConnectionState == PeerConnection.IceConnectionState.COMPLETED
    }

    private fun startDisconnectTimeout() {
        startTimeout(settings.disconnectTimeoutInMs)
    }

    private fun startDisconnectedMonitor() {
        disconnectedJob?.cancel()
        disconnectedJob = launch {
            delay(settings.disconnectedIntervalThresholdInMs)
            if (isActive) {
                listener?.onDisconnectedTooLong()
            }
        }
    }

    private fun startGeneralTimeout() {
        startTimeout(settings.generalMessageTimeoutInMs)
    }

    /**
     * Cancels any pending timeout first, so only one timeout job exists and each call restarts the
     * countdown.
     */
    private fun startTimeout(timeoutInMs: Long = settings.generalMessageTimeoutInMs) {
        timeoutJob?.cancel()
        timeoutJob = launch {
            delay(timeoutInMs)
            if (isActive) {
                retryIfNotConnected()
            }
        }
    }

    fun dispose() {
        Timber.d("PeerConnectionReconnected is disposing.")
        disconnectedJob?.cancel()
        disconnectedJob = null
        listener = null
    }

    /**
     * FAILED closes at once and then waits the general timeout, DISCONNECTED waits the separate
     * disconnect timeout, and other states such as CHECKING arm the general timeout.
     */
    fun onIceConnectionStateChanged(newState: PeerConnection.IceConnectionState) {
        when (newState) {
            PeerConnection.IceConnectionState.CONNECTED -> timeoutJob?.cancel()
            PeerConnection.IceConnectionState.CLOSED -> timeoutJob?.cancel()
            PeerConnection.IceConnectionState.FAILED -> {
                listener?.closeConnection()
                startGeneralTimeout()
            }
            PeerConnection.IceConnectionState.DISCONNECTED -> startDisconnectTimeout()
            PeerConnection.IceConnectionState.COMPLETED -> timeoutJob?.cancel()
            else -> {
                startGeneralTimeout()
            }
        }
    }

    fun onRestartRequested() {
        startGeneralTimeout()
    }

    fun onPeerConnectionStateChanged(state: PeerConnection.PeerConnectionState) {
        if (state == PeerConnection.PeerConnectionState.CONNECTED) {
            disconnectedJob?.cancel()
            disconnectedJob = null
            return
        }
        // Only the first non-connected state starts the monitor, so later states do not reset the
        // threshold, and since the job is not cleared after firing, onDisconnectedTooLong fires
        // once per outage until CONNECTED.
        if (disconnectedJob == null) {
            startDisconnectedMonitor()
        }
    }

    interface ConnectionListener {
        fun getIceConnectionState(): PeerConnection.IceConnectionState
        fun closeConnection()
        fun onDisconnectedTooLong()
    }
}
