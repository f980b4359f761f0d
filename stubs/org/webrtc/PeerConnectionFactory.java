// Stand-in for org.webrtc (no build of it is served for the JVM): the factory of peer connections, tracks and
// sources; it needs no native library.
package org.webrtc;

import android.content.Context;
import org.webrtc.audio.JavaAudioDeviceModule;

public class PeerConnectionFactory {
    public static class InitializationOptions {
        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Builder {
        private JavaAudioDeviceModule audioDeviceModule;

        /**
         * Both codec factories are dropped here, unlike in WebRTC, which builds its codecs from
         * them.
         */
        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory factory) {
            return this;
        }

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory factory) {
            return this;
        }

        public Builder setAudioDeviceModule(JavaAudioDeviceModule module) {
            audioDeviceModule = module;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory(audioDeviceModule);
        }
    }

    private final JavaAudioDeviceModule audioDeviceModule;

    private PeerConnectionFactory(JavaAudioDeviceModule audioDeviceModule) {
        this.audioDeviceModule = audioDeviceModule;
    }

    /** The factory ends, and with it the audio device it was built with. */
    public void dispose() {
        if (audioDeviceModule != null) audioDeviceModule.release();
    }

    public static void initialize(InitializationOptions options) {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The constraints are ignored, and a connection is always returned, whereas WebRTC returns
     * null when creation fails.
     */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, MediaConstraints constraints,
            PeerConnection.Observer observer) {
        return new PeerConnection(configuration, observer);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    /**
     * This is always 0, as there is no native factory, unlike WebRTC's native pointer.
     */
    public long getNativeOwnedFactoryAndThreads() {
        return 0;
    }
}
