// Stand-in for org.webrtc (no build of it is served for the JVM): an audio source.
package org.webrtc;

public class AudioSource {
}
