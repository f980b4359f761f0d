// Stand-in for org.webrtc (no build of it is served for the JVM): a media stream (never reported).
package org.webrtc;

public class MediaStream {
}
