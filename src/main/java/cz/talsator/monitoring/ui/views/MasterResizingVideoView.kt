/*
 * Hosts a WebRTC SurfaceViewRenderer that shows a video track and can be tapped and pinch-zoomed.
 * initVideoView must run before the zoom calls: it sets up the renderer either now or after the
 * next layout, then stores zoomText, builds the ScaleListener and installs the touch handling.
 * resetScale, enableScaling and the lazy scale detector all depend on that setup. Frames reach the
 * renderer once bindVideoTrack adds it as a sink, and releaseRenderer frees it.
 */
package cz.talsator.monitoring.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import com.google.android.material.textview.MaterialTextView
import cz.talsator.monitoring.helpers.ScaleListener
import org.webrtc.RendererCommon
import org.webrtc.RendererCommon.RendererEvents
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack
import timber.log.Timber
import viewbinding.ResizingVideoViewBinding

class MasterResizingVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ResizingVideoView<ResizingVideoViewBinding>(context, attrs, defStyleAttr) {

    private lateinit var zoomText: MaterialTextView

    private lateinit var scaleListener: ScaleListener

    /**
     * The detector is lazy because scaleListener is lateinit. It is first read from the touch
     * listener, which is installed only after scaleListener is assigned.
     */
    private val scaleGestureDetector: ScaleGestureDetector by lazy {
        ScaleGestureDetector(context, scaleListener)
    }

    override val surfaceViewRenderer: SurfaceViewRenderer

    init {
        views = ResizingVideoViewBinding.inflate(LayoutInflater.from(context), this, true)
        surfaceViewRenderer = views.surfaceViewRenderer
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupGestureDetector() {
        val gestureDetector =
            GestureDetectorCompat(
                context,
                object : GestureDetector.SimpleOnGestureListener() {

                    // A single tap is forwarded as a click on the renderer, which runs the zoom
                    // listener set in initVideoView.
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        surfaceViewRenderer.performClick()
                        return true
                    }
                }
            )

        // Pinch events reach the scale detector only while the zoom text is visible. Whether the
        // touch is consumed depends only on the tap detector's result.
        surfaceViewRenderer.setOnTouchListener { _, event ->
            if (zoomText.isVisible) {
                scaleGestureDetector.onTouchEvent(event)
            }

            return@setOnTouchListener gestureDetector.onTouchEvent(event)
        }
    }

    fun bindVideoTrack(videoTrack: VideoTrack) {
        videoTrack.addSink(surfaceViewRenderer)
    }

    fun initVideoView(
        zoomText: MaterialTextView,
        onFirstFrameRendered: () -> Unit,
        zoomListener: OnClickListener
    ) = withViews {
        try {
            surfaceViewRenderer.apply {
                // The renderer can only be set up once the surface has been laid out
                if (ViewCompat.isLaidOut(surfaceViewRenderer) && !surfaceViewRenderer.isLayoutRequested) {
                    Timber.d("Setup video surface renderer")
                    // The renderer events pass the first frame on to the caller and send each
                    // resolution change, together with the current size of layout, to
                    // handleFrameResolution.
                    init(
                        eglBase.eglBaseContext,
                        object : RendererEvents {
                            override fun onFirstFrameRendered() =
                                onFirstFrameRendered.invoke()

                            override fun onFrameResolutionChanged(
                                videoWidth: Int,
                                videoHeight: Int,
                                rotation: Int
                            ) =
                                handleFrameResolution(
                                    layout.width,
                                    layout.height,
                                    videoWidth,
                                    videoHeight,
                                    rotation
                                )
                        }
                    )
                    // Aspect fill keeps the video's proportions and covers the whole view,
                    // cropping whatever does not fit.
                    setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
                    setEnableHardwareScaler(false)
                    setOnClickListener(zoomListener)
                    layout.setOnClickListener(zoomListener)
                    // The first-frame callback is invoked right after setup, without waiting for a
                    // frame to be rendered.
                    surfaceViewRenderer.onFirstFrameRendered()
                } else {
                    // Otherwise setup waits for the next layout pass. The listener removes itself
                    // first, so it initialises the renderer only once.
                    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View,
                            left: Int, top: Int, right: Int, bottom: Int,
                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                        ) {
                            view.removeOnLayoutChangeListener(this)
                            Timber.d("Setup video surface renderer")
                            init(
                                eglBase.eglBaseContext,
                                object : RendererEvents {
                                    override fun onFirstFrameRendered() =
                                        onFirstFrameRendered.invoke()

                                    override fun onFrameResolutionChanged(
                                        videoWidth: Int,
                                        videoHeight: Int,
                                        rotation: Int
                                    ) =
                                        handleFrameResolution(
                                            layout.width,
                                            layout.height,
                                            videoWidth,
                                            videoHeight,
                                            rotation
                                        )
                                }
                            )
                            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
                            setEnableHardwareScaler(false)
                            setOnClickListener(zoomListener)
                            layout.setOnClickListener(zoomListener)
                            surfaceViewRenderer.onFirstFrameRendered()
                        }
                    })
                }
            }
        } catch (e: Exception) {
            // Any exception thrown during setup is logged and swallowed, so the block after
            // withViews still runs.
            Timber.e("Video surface already initialized: $e")
        }
    }.also {
        // This runs after withViews returns even when setup was deferred, so the zoom text, scale
        // listener and touch handling exist before the renderer is initialised.
        this.zoomText = zoomText
        scaleListener = ScaleListener(surfaceViewRenderer, zoomText)
        setupGestureDetector()
    }

    fun releaseRenderer() {
        surfaceViewRenderer.release()
    }

    /**
     * This needs initVideoView to have run first, since scaleListener is lateinit and reading it
     * earlier throws.
     */
    fun resetScale() {
        scaleListener.zoomIn()
    }

    fun enableScaling() {
        scaleListener.zoomOut()
    }

    override fun setVisible(isVisible: Boolean) = withViews {
        layout.isVisible = isVisible
        surfaceViewRenderer.isVisible = isVisible
    }

    /**
     * Both axes get the same factor, so getCurrentZoomScale can read scaleX alone.
     */
    fun setCurrentZoomScale(scale: Float) {
        surfaceViewRenderer.scaleX = scale
        surfaceViewRenderer.scaleY = scale
    }

    fun getCurrentZoomScale() = surfaceViewRenderer.scaleX
}
