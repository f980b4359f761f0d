/*
 * Receives events from a PeerConnectionWrapper: renegotiation requests, new local session
 * descriptions, ICE candidates added or removed, and connection state changes. Each callback gets
 * the wrapper first, so one listener can serve several connections.
 */
package cz.talsator.monitoring.webrtc.peerconnection;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public interface PeerConnectionListener {
    void onRenegotiationNeeded(PeerConnectionWrapper peerConnectionWrapper);

    void onLocalDescription(PeerConnectionWrapper peerConnectionWrapper, SessionDescription sessionDescription);

    void onIceCandidate(PeerConnectionWrapper peerConnectionWrapper, IceCandidate iceCandidate);

    void onIceCandidatesRemoved(PeerConnectionWrapper peerConnectionWrapper, List<? extends IceCandidate> list);

    void onConnectionStateChange(PeerConnectionWrapper peerConnectionWrapper, PeerConnection.PeerConnectionState peerConnectionState);
}
