// Stand-in for org.webrtc (no build of it is served for the JVM): the outcome of adding an ICE candidate.
package org.webrtc;

public interface AddIceObserver {
    void onAddSuccess();

    void onAddFailure(String error);
}
