// Stand-in for org.webrtc (no build of it is served for the JVM): a video frame. The only pictures are blank
// I420 ones; retain and release count nothing.
package org.webrtc;

import java.nio.ByteBuffer;

/**
 * Frames hold blank I420 buffers; unlike WebRTC, retain and release count no references.
 */
public class VideoFrame {
    public interface Buffer {
        int getWidth();

        int getHeight();

        Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight);

        I420Buffer toI420();

        void release();
    }

    public interface I420Buffer extends Buffer {
        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();
    }

    static class BlankBuffer implements I420Buffer {
        private final int width;
        private final int height;
        private final ByteBuffer y;
        private final ByteBuffer u;
        private final ByteBuffer v;

        BlankBuffer(int width, int height) {
            this.width = width;
            this.height = height;
            y = ByteBuffer.allocateDirect(width * height);
            u = ByteBuffer.allocateDirect((width + 1) / 2 * ((height + 1) / 2));
            v = ByteBuffer.allocateDirect(u.capacity());
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Unlike WebRTC, which crops and then scales, this ignores the crop arguments and returns
         * a new blank buffer of the scale size.
         */
        public Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
            return new BlankBuffer(scaleWidth, scaleHeight);
        }

        public I420Buffer toI420() {
            return this;
        }

        public void release() {
        }

        public ByteBuffer getDataY() {
            return y.duplicate();
        }

        public ByteBuffer getDataU() {
            return u.duplicate();
        }

        public ByteBuffer getDataV() {
            return v.duplicate();
        }
    }

    private final Buffer buffer;
    private final int rotation;

    /**
     * timestampNs is dropped, unlike WebRTC, which keeps it.
     */
    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public void retain() {
    }

    public void release() {
    }
}
