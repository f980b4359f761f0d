// Stand-in for org.webrtc (no build of it is served for the JVM): the outcome of creating or setting a
// session description.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
