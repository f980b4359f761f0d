package cz.talsator.monitoring.ui.monitoring

import cz.talsator.monitoring.webrtc.models.MediaSources
import org.koin.core.context.GlobalContext
import org.webrtc.VideoFrame
import java.nio.ByteBuffer

/**
 * The scene in front of the app's camera as the test plays it: frames that turn from black to white and back,
 * handed to the app's video source as its capturer would.
 */
object PlayedCamera {
    private class Picture(private val width: Int, private val height: Int, private val luma: Byte) : VideoFrame.I420Buffer {
        private fun plane(size: Int, value: Byte) = ByteBuffer.allocateDirect(size).apply { repeat(size) { put(value) }; flip() }
        override fun getWidth() = width
        override fun getHeight() = height
        override fun cropAndScale(cropX: Int, cropY: Int, cropWidth: Int, cropHeight: Int, scaleWidth: Int, scaleHeight: Int): VideoFrame.Buffer =
            Picture(scaleWidth, scaleHeight, luma)
        override fun toI420() = this
        override fun release() {}
        override fun getDataY() = plane(width * height, luma)
        override fun getDataU() = plane((width + 1) / 2 * ((height + 1) / 2), 128.toByte())
        override fun getDataV() = getDataU()
    }

    /** Movement for [millis] ms, or until [done]. */
    fun move(millis: Long, done: () -> Boolean = { false }) {
        val observer = GlobalContext.get().get<MediaSources>().video.capturerObserver
        val end = System.currentTimeMillis() + millis
        var white = false
        while (!done() && System.currentTimeMillis() < end) {
            white = !white
            observer.onFrameCaptured(VideoFrame(Picture(640, 480, if (white) -1 else 0), 0, System.nanoTime()))
            Thread.sleep(100)
        }
    }
}
