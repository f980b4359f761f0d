// Stand-in for org.webrtc (no build of it is served for the JVM): a peer connection that negotiates for real
// but carries no media. setLocalDescription makes an offer, or an answer to a remote offer;
// setRemoteDescription takes an offer (rolling back a local one) or the answer to the local offer.
// 200 ms after each local description it reports one host ICE candidate. Once both descriptions are
// set and the signaling state is stable, the connection is CONNECTING, and 100 ms after a remote
// candidate was added ICE and the connection become CONNECTED. Every callback comes from one signaling
// thread, as in WebRTC.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PeerConnection {
    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, CLOSED }

    public enum SdpSemantics { UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_CONTINUALLY }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onConnectionChange(PeerConnectionState newState);
    }

    public static class IceServer {
        /**
         * The URI is ignored, and so are the builder's username and password, unlike WebRTC, which
         * keeps them for ICE.
         */
        public static Builder builder(String uri) {
            return new Builder();
        }

        public static class Builder {
            public Builder setUsername(String username) {
                return this;
            }

            public Builder setPassword(String password) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer();
            }
        }
    }

    public static class RTCConfiguration {
        public SdpSemantics sdpSemantics;
        public boolean allowCodecSwitching;
        public boolean enableImplicitRollback;
        public ContinualGatheringPolicy continualGatheringPolicy;

        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    private static final ScheduledExecutorService signaling = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "signaling");
        thread.setDaemon(true);
        return thread;
    });

    private final boolean implicitRollback;
    private final Observer observer;
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final String sessionId = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()));
    private final String host = UUID.randomUUID() + ".local";
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private int version;
    private boolean remoteCandidate;
    private boolean checking;
    private boolean connected;
    private boolean closed;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        // Only enableImplicitRollback is read from the configuration; the ICE servers and other
        // settings have no effect here, unlike in WebRTC.
        this.implicitRollback = configuration.enableImplicitRollback;
        this.observer = observer;
    }

    /**
     * Each track gets a transceiver whose receiver holds the remote track of the same kind.
     */
    public void addTrack(MediaStreamTrack track, List<String> streamIds) {
        // This addTrack returns nothing and never calls onRenegotiationNeeded, unlike WebRTC,
        // whose addTrack returns the RtpSender and signals that renegotiation is needed.
        String id = "remote-" + track.id();
        transceivers.add(new RtpTransceiver(new RtpReceiver(
                track instanceof AudioTrack ? new AudioTrack(id) : new VideoTrack(id, null))));
    }

    public List<RtpTransceiver> getTransceivers() {
        return transceivers;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public void setLocalDescription(SdpObserver sdpObserver) {
        signaling.execute(() -> {
            if (closed) {
                sdpObserver.onSetFailure("The peer connection is closed");
                return;
            }
            boolean answer = signalingState == SignalingState.HAVE_REMOTE_OFFER;
            localDescription = new SessionDescription(answer ? SessionDescription.Type.ANSWER : SessionDescription.Type.OFFER, sdp());
            setSignalingState(answer ? SignalingState.STABLE : SignalingState.HAVE_LOCAL_OFFER);
            sdpObserver.onSetSuccess();
            signaling.schedule(this::gatherCandidates, 200, TimeUnit.MILLISECONDS);
            updateConnection();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signaling.execute(() -> {
            boolean offer = sdp.type == SessionDescription.Type.OFFER;
            boolean rollback = offer && implicitRollback && signalingState == SignalingState.HAVE_LOCAL_OFFER;
            if (closed || (offer ? signalingState != SignalingState.STABLE && !rollback
                    : signalingState != SignalingState.HAVE_LOCAL_OFFER)) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            if (rollback) setSignalingState(SignalingState.STABLE);
            // Neither onAddTrack nor onAddStream is ever called here, unlike WebRTC, which reports
            // the remote tracks that a remote description brings.
            remoteDescription = sdp;
            setSignalingState(offer ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            updateConnection();
        });
    }

    public void addIceCandidate(IceCandidate candidate, AddIceObserver addIceObserver) {
        signaling.execute(() -> {
            if (closed || remoteDescription == null) {
                addIceObserver.onAddFailure("The remote description was null");
                return;
            }
            // Any candidate is accepted without its text being read, unlike WebRTC, which parses
            // the candidate and fails on a malformed one.
            remoteCandidate = true;
            addIceObserver.onAddSuccess();
            updateConnection();
        });
    }

    /**
     * Nothing is removed, yet true is returned, unlike WebRTC.
     */
    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return true;
    }

    /**
     * This close returns at once and leaves the closing queued on the signaling thread, unlike
     * WebRTC, whose close blocks until it is done.
     */
    public void close() {
        signaling.execute(() -> {
            if (closed) return;
            closed = true;
            setSignalingState(SignalingState.CLOSED);
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onConnectionChange(PeerConnectionState.CLOSED);
        });
    }

    /**
     * This dispose does nothing, not even close, unlike WebRTC, whose dispose closes the
     * connection and frees it.
     */
    public void dispose() {
    }

    private void setSignalingState(SignalingState state) {
        signalingState = state;
        observer.onSignalingChange(state);
    }

    private void gatherCandidates() {
        if (closed) return;
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 " + host + " 9 typ host"));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    private void updateConnection() {
        if (closed || connected || localDescription == null || remoteDescription == null
                || signalingState != SignalingState.STABLE) return;
        if (!checking) {
            checking = true;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            observer.onConnectionChange(PeerConnectionState.CONNECTING);
        }
        if (remoteCandidate) signaling.schedule(this::connect, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * The connectivity checks take their time, as in WebRTC.
     */
    private void connect() {
        if (closed || connected) return;
        connected = true;
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
    }

    private String sdp() {
        // The description carries no ICE credentials, fingerprint or codec details, unlike
        // WebRTC's; it names only each m-line's kind and mid.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + sessionId + " " + ++version + " IN IP4 0.0.0.0\r\ns=-\r\nt=0 0\r\n");
        for (int mid = 0; mid < transceivers.size(); mid++) {
            MediaStreamTrack track = transceivers.get(mid).getReceiver().track();
            sdp.append("m=").append(track.kind()).append(" 9 UDP/TLS/RTP/SAVPF ")
                    .append(track instanceof AudioTrack ? "111" : "96").append("\r\na=mid:").append(mid).append("\r\na=sendrecv\r\n");
        }
        return sdp.toString();
    }
}
