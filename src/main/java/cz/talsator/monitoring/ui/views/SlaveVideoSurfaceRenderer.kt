/*
 * A WebRTC SurfaceViewRenderer subclass holding a snapshot callback, a last-time marker set at
 * construction and a snapshot interval; onFrame hands each frame straight to the parent renderer.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.util.AttributeSet

import java.util.concurrent.TimeUnit

import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoFrame

class SlaveVideoSurfaceRenderer(context: Context, attrs: AttributeSet?) : SurfaceViewRenderer(context, attrs) {

    private companion object {
        /**
         * Ten minutes in milliseconds, 600000.
         */
        val SNAPSHOT_RATE = TimeUnit.MINUTES.toMillis(10)
    }

    private var onSnapshotTaken: (ByteArray) -> Unit = {}

    private var lastTime = System.currentTimeMillis()

    fun setOnSnapshotTakenListener(listener: (ByteArray) -> Unit) {
    }

    fun reset() {
    }

    override fun onFrame(frame: VideoFrame) {
        super.onFrame(frame)
    }
}
