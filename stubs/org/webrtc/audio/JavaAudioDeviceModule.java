// Stand-in for org.webrtc (no build of it is served for the JVM): the audio device. Its microphone records
// silence: until the module is released it hands 10 ms of silent 16-bit samples to the callback every 100 ms.
package org.webrtc.audio;

import android.content.Context;
import java.util.Timer;
import java.util.TimerTask;

public class JavaAudioDeviceModule {
    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public static class AudioSamples {
        private final byte[] data;

        public AudioSamples(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }

    public static class Builder {
        private SamplesReadyCallback callback;

        public Builder setSamplesReadyCallback(SamplesReadyCallback callback) {
            this.callback = callback;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(callback);
        }
    }

    /**
     * The context is ignored here; org.webrtc uses it to reach the audio system.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    private final Timer recorder = new Timer("audio-record", true);

    private JavaAudioDeviceModule(SamplesReadyCallback callback) {
        if (callback == null) return;
        recorder.schedule(new TimerTask() {
            @Override
            public void run() {
                callback.onWebRtcAudioRecordSamplesReady(new AudioSamples(new byte[960]));
            }
        }, 0, 100);
    }

    /** The microphone stops. */
    public void release() {
        recorder.cancel();
    }
}
