/*
 * Concrete resizing video view that renders a remote WebRTC track into a snapshot-capable
 * renderer. Callers attach and detach the track with the sink methods, call initRenderer to set up
 * the renderer with the shared EGL context, and call releaseRenderer when done. Snapshot calls are
 * passed straight to the renderer. Each frame-resolution change reported by the renderer is
 * forwarded, together with the container's size, to the base class, which may resize the renderer.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import org.webrtc.RendererCommon
import org.webrtc.VideoTrack
import viewbinding.SnapshotResizingVideoBinding

class SlaveResizingVideoView@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : ResizingVideoView<SnapshotResizingVideoBinding>(context, attrs) {

    /**
     * Assigned in init from the inflated binding, so the abstract property is set before any
     * callback can use it.
     */
    override val surfaceViewRenderer: SnapshotSurfaceViewRenderer

    init {
        // Inflated and attached to this layout; the base class needs views to be set before
        // withViews is used.
        views = SnapshotResizingVideoBinding.inflate(LayoutInflater.from(context), this, true)
        surfaceViewRenderer = views.surfaceViewRenderer
    }

    /**
     * Registers the renderer as a sink so the track's frames reach it; pair it with
     * removeTrackSink.
     */
    fun addTrackSink(videoTrack: VideoTrack) {
        videoTrack.addSink(surfaceViewRenderer)
    }

    /**
     * Initialises the renderer once it has a valid layout: immediately if it is already laid out
     * with no layout pending, otherwise on the next layout change. An exception from the immediate
     * init, such as one on a renderer that is already initialised, is logged and ignored.
     */
    fun initRenderer() {
        try {
            withViews {
                if (ViewCompat.isLaidOut(surfaceViewRenderer) && !surfaceViewRenderer.isLayoutRequested) {
                    timber.log.Timber.d("Setup video surface renderer")
                    surfaceViewRenderer.init(
                        eglBase.eglBaseContext,
                        object: RendererCommon.RendererEvents {
                            override fun onFirstFrameRendered() {}

                            override fun onFrameResolutionChanged(
                                videoWidth: Int,
                                videoHeight: Int,
                                rotation: Int
                            ) {
                                // The container size is passed as the view size, while the
                                // callback supplies the frame size and its rotation.
                                this@SlaveResizingVideoView.handleFrameResolution(
                                    container.width,
                                    container.height,
                                    videoWidth,
                                    videoHeight,
                                    rotation
                                )
                            }
                        }
                    )
                } else {
                    // Deferred path: waits for the renderer to be laid out so its size is known
                    // before init.
                    surfaceViewRenderer.addOnLayoutChangeListener(object :
                        OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            // Removed first, so init runs once and not on every later layout pass.
                            surfaceViewRenderer.removeOnLayoutChangeListener(this)
                            timber.log.Timber.d("Setup video surface renderer")
                            surfaceViewRenderer.init(
                                eglBase.eglBaseContext,
                                object: RendererCommon.RendererEvents {
                                    override fun onFirstFrameRendered() {}

                                    override fun onFrameResolutionChanged(
                                        videoWidth: Int,
                                        videoHeight: Int,
                                        rotation: Int
                                    ) {
                                        // Same forwarding as the immediate path: the container
                                        // size as the view size, then the frame size and rotation.
                                        this@SlaveResizingVideoView.handleFrameResolution(
                                            container.width,
                                            container.height,
                                            videoWidth,
                                            videoHeight,
                                            rotation
                                        )
                                    }
                                }
                            )
                        }
                    })
                }
            }
        } catch (e: Exception) {
            timber.log.Timber.e("Slave video view already initialized")
        }
    }

    /**
     * Frees the renderer's resources; initRenderer must run again before it can render.
     */
    fun releaseRenderer() {
        surfaceViewRenderer.release()
    }

    fun removeTrackSink(videoTrack: VideoTrack) {
        videoTrack.removeSink(surfaceViewRenderer)
    }

    /**
     * Only sets the renderer's snapshot-request flag.
     */
    fun requestSnapshot() {
        surfaceViewRenderer.requestSnapshot()
    }

    fun setOnSnapshotTakenListener(listener: (ByteArray) -> Unit) {
        surfaceViewRenderer.setOnSnapshotTakenListener(listener)
    }

    /**
     * Hides or shows the container and the renderer together.
     */
    override fun setVisible(visible: Boolean) {
        withViews {
            container.isVisible = visible
            surfaceViewRenderer.isVisible = visible
        }
    }
}
