// Stand-in for org.webrtc (no build of it is served for the JVM): a data channel (never opened).
package org.webrtc;

public class DataChannel {
}
