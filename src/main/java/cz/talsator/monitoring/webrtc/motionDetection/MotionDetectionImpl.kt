/*
 * Turns the frames of a WebRTC video track into a stream of motion scores, each the percentage of
 * pixels that differ from a learned background. Frames pass through a chain of wrapping flows:
 * downscale, convert to I420, wait for OpenCV to load, copy into a single-channel Mat, then score.
 * Each stage releases its input buffer once it has produced the next object. The background
 * subtractor and mask are instance state shared by every collection of observeMotion, so the model
 * learns across all frames this instance sees.
 */
package cz.talsator.monitoring.webrtc.motionDetection

import java.io.Closeable
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import org.opencv.android.OpenCVLoader
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.video.Video
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import org.webrtc.VideoTrack
import timber.log.Timber

class MotionDetectionImpl : MotionDetector, Closeable {
    private val subtractor by lazy { Video.createBackgroundSubtractorMOG2() }
    private val mask by lazy { Mat() }

    /**
     * The flow is cold: each collection adds its own sink, and cancelling the collection removes
     * it through awaitClose. The rendezvous buffer queues no frames, so the video thread waits for
     * the pipeline.
     */
    override fun observeMotion(track: VideoTrack): Flow<Double> =
        callbackFlow<VideoFrame> {
            val sink = VideoSink { frame -> forwardFrame(this, frame) }
            track.addSink(sink)
            awaitClose { track.removeSink(sink) }
        }.buffer(Channel.RENDEZVOUS)
            .let(::DownscaledFrameFlow)
            .let(::I420ConvertFlow)
            .let(::FilteredI420Flow)
            .let(::MatFlow)
            .let { source -> MotionScoreFlow(source, this) }
            .flowOn(Dispatchers.Default)

    private fun forwardFrame(
        channel: SendChannel<VideoFrame>,
        frame: VideoFrame
    ) {
        // The frame outlives the sink callback, so it is retained here and released either after
        // downscaling or right away when the send fails.
        frame.retain()
        // Blocks the calling video thread until the collector takes the frame instead of dropping
        // the frame.
        channel.trySendBlocking(frame).onFailure { frame.release() }
    }

    override fun close() {
        // Only the mask is released; if no frame was ever scored, the lazy accessor creates an
        // empty Mat just to release it.
        mask.release()
    }

    private class DownscaledFrameFlow(
        private val source: Flow<VideoFrame>
    ) : Flow<VideoFrame.Buffer> {
        override suspend fun collect(collector: FlowCollector<VideoFrame.Buffer>) {
            source.collect { frame: VideoFrame ->
                val originalBuffer = frame.buffer
                // The whole frame is kept and each side is divided by four, so 1280×720 becomes
                // 320×180, a sixteenth of the pixels.
                val scaledBuffer = originalBuffer.cropAndScale(
                    /*cropX=*/0,
                    /*cropY=*/0,
                    originalBuffer.width,
                    originalBuffer.height,
                    /*scaleWidth=*/originalBuffer.width / 4,
                    /*scaleHeight=*/originalBuffer.height / 4
                )
                // cropAndScale returns a separate buffer, so the frame can go before downstream
                // work starts.
                frame.release()
                collector.emit(scaledBuffer)
            }
        }
    }

    private class I420ConvertFlow(
        private val source: Flow<VideoFrame.Buffer>
    ) : Flow<VideoFrame.I420Buffer> {
        override suspend fun collect(collector: FlowCollector<VideoFrame.I420Buffer>) {
            source.collect { buffer: VideoFrame.Buffer ->
                val i420 = buffer.toI420()
                buffer.release()
                collector.emit(i420)
            }
        }
    }

    private class FilteredI420Flow(
        private val source: Flow<VideoFrame.I420Buffer>
    ) : Flow<VideoFrame.I420Buffer> {
        override suspend fun collect(collector: FlowCollector<VideoFrame.I420Buffer>) {
            source.collect { buffer ->
                val opencvInitialized = openCvInit.await()
                // When OpenCV fails to load, every frame is dropped here and nothing is emitted.
                if (!opencvInitialized) buffer.release()
                if (opencvInitialized) collector.emit(buffer)
            }
        }
    }

    private class MatFlow(
        private val source: Flow<VideoFrame.I420Buffer>
    ) : Flow<Mat> {
        override suspend fun collect(collector: FlowCollector<Mat>) {
            source.collect { buffer ->
                val imageSizeInBytes = buffer.dataY.capacity()
                    .plus(buffer.dataU.capacity())
                    .plus(buffer.dataV.capacity())
                // The direct buffer gives native OpenCV memory it can wrap. flip resets the
                // position to zero and sets the limit to the bytes written.
                val input = ByteBuffer.allocateDirect(imageSizeInBytes)
                    .put(buffer.dataY)
                    .put(buffer.dataU)
                    .put(buffer.dataV)
                    .flip() as ByteBuffer

                // The Mat wraps height×width single bytes from the start of the buffer, where the
                // Y plane was copied first.
                val mat = Mat(buffer.height, buffer.width, CvType.CV_8UC1, input)
                buffer.release()

                collector.emit(mat)
            }
        }
    }

    private class MotionScoreFlow(
        private val source: Flow<Mat>,
        private val impl: MotionDetectionImpl
    ) : Flow<Double> {
        override suspend fun collect(collector: FlowCollector<Double>) {
            source.collect { mat ->
                impl.subtractor.apply(mat, impl.mask)
                mat.release()

                // area() is a Double, so the division is floating point: 960 nonzero pixels in a
                // 160×120 mask gives 96000 / 19200 = 5.0.
                val result = (Core.countNonZero(impl.mask) * 100 / impl.mask.size().area()).toDouble()
                collector.emit(result)
            }
        }
    }

    companion object {
        val shortTimeoutMs = TimeUnit.SECONDS.toMillis(1)
        val longTimeoutMs = TimeUnit.SECONDS.toMillis(5)

        /**
         * Loading starts once, when the companion is first used. Later awaits return the stored
         * result without loading again.
         */
        private val openCvInit: Deferred<Boolean> =
            GlobalScope.async(Dispatchers.IO) {
                Timber.d("OpenCV init")
                OpenCVLoader.initDebug()
            }
    }
}
