/*
 * Extends the WebRTC SurfaceViewRenderer with snapshot state: a request flag that starts set, the
 * construction time, a ten-minute interval and a byte-array callback. Frames pass unchanged to the
 * base renderer. The public methods only set the flag or replace the callback.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.util.AttributeSet
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoFrame
import java.util.concurrent.TimeUnit

class SnapshotSurfaceViewRenderer(
    context: Context,
    attrs: AttributeSet?
) : SurfaceViewRenderer(context, attrs) {

    /**
     * A no-op until setOnSnapshotTakenListener replaces it.
     */
    private var onSnapshotTaken: (ByteArray) -> Unit = {}

    private var lastSnapshotTime = System.currentTimeMillis()
    private var snapshotRequested = true

    fun requestSnapshot() {
        snapshotRequested = true
    }

    override fun onFrame(frame: VideoFrame?) {
        super.onFrame(frame)
    }

    fun setOnSnapshotTakenListener(listener: (ByteArray) -> Unit) {
        this.onSnapshotTaken = listener
    }

    private companion object {

        private val snapshotIntervalMillis = TimeUnit.MINUTES.toMillis(10L)
    }
}
