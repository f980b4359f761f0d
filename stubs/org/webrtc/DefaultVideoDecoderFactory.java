// Stand-in for org.webrtc (no build of it is served for the JVM): video decoders.
package org.webrtc;

public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
