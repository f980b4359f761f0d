/*
 * Base for video views that render a WebRTC stream into a SurfaceViewRenderer and shrink that
 * renderer when the remote video and this device disagree on orientation. A subclass supplies the
 * binding and the renderer, and feeds each frame-resolution change into handleFrameResolution.
 * handleFrameResolution compares the orientations with the ones stored on the previous call and
 * decides whether to resize. resizeVideo then normalises the view and video sizes, and
 * calculateAspectSize turns them into a layout size that is applied to the renderer's layoutParams
 * on a main-thread coroutine scope. The device orientation survives state restoration through
 * SavedState, and the scope is cancelled on detach.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Size
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import cz.talsator.monitoring.extensions.getVideoOrientation
import cz.talsator.monitoring.models.VideoOrientation
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.webrtc.EglBase
import org.webrtc.SurfaceViewRenderer

/**
 * Manages video rendering including its setup
 * and resizing layout when video orientation has changed.
 */
abstract class ResizingVideoView<Views : ViewBinding>(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KoinComponent {

    /**
     * Renderer whose layoutParams resizeVideo rewrites; a subclass must assign it before any frame
     * callback can arrive.
     */
    protected abstract val surfaceViewRenderer: SurfaceViewRenderer
    /**
     * Shared EGL context, obtained lazily from Koin on first access; subclasses pass its
     * eglBaseContext when initialising the renderer.
     */
    protected val eglBase: EglBase by inject()

    /**
     * Main-thread scope used only to apply layout changes; it is cancelled in
     * onDetachedFromWindow.
     */
    private val scope = MainScope()

    /**
     * Orientations seen on the previous handleFrameResolution call; they stay UNKNOWN until the
     * first call, which seeds them with the current values.
     */
    private var deviceOrientation = VideoOrientation.UNKNOWN
    private var frameOrientation = VideoOrientation.UNKNOWN

    /**
     * Binding inflated by the subclass; it must be set in the subclass's init before withViews or
     * setVisible runs, or the access throws.
     */
    protected lateinit var views: Views

    abstract fun setVisible(visible: Boolean)

    /**
     * Returns the size to give the renderer, where -1 for a side is Android's MATCH_PARENT value.
     * Only mismatched orientations produce a fixed size. Matching orientations, square sizes and
     * any zero dimension all return -1 x -1, so the renderer fills its parent.
     */
    private fun calculateAspectSize(
        otherDeviceFrameSize: Size,
        currentDeviceFrameSize: Size
    ): Size {
        var newSize = Size(-1, -1)
        timber.log.Timber.d("Calculate aspect: otherDeviceFrameSize = ${otherDeviceFrameSize}")
        timber.log.Timber.d("Calculate aspect: currentDeviceFrameSize = ${currentDeviceFrameSize}")

        // A zero side means the view has not been measured yet, so the code falls back to filling
        // the parent.
        if (otherDeviceFrameSize.height == 0 || otherDeviceFrameSize.width == 0 ||
            currentDeviceFrameSize.height == 0 || currentDeviceFrameSize.width == 0
        ) {
            // not yet setup view
            timber.log.Timber.d("Wrong size of view. Use match parent.")
            return newSize
        }

        // A size whose sides are equal counts as neither portrait nor landscape, so none of the
        // branches below matches and -1 x -1 is returned.
        val isCurrentDevicePortrait = currentDeviceFrameSize.height > currentDeviceFrameSize.width
        val isCurrentDeviceLandscape = currentDeviceFrameSize.height < currentDeviceFrameSize.width

        val isOtherDevicePortrait = otherDeviceFrameSize.height > otherDeviceFrameSize.width
        val isOtherDeviceLandscape = otherDeviceFrameSize.height < otherDeviceFrameSize.width

        when {

            isCurrentDevicePortrait && isOtherDevicePortrait -> {
                timber.log.Timber.d("Current device portrait && other device portrait")
                // Both devices portraits
            }

            // Example: a current size of 1920x1080 and another of 720x1280 give a ratio of
            // 1280/720 ≈ 1.778 and 1080/1.778 ≈ 607.5, so the result is Size(607, 1080), a narrow
            // column as tall as the view.
            isCurrentDeviceLandscape && isOtherDevicePortrait -> {
                timber.log.Timber.d("Current device landscape && other device portrait")
                // Current device landscape, other portrait
                val heightRatio = (otherDeviceFrameSize.height / otherDeviceFrameSize.width.toFloat())
                val newHeight = currentDeviceFrameSize.height / heightRatio
                newSize = Size(
                    newHeight.toInt(),
                    currentDeviceFrameSize.height
                )
            }

            // Example: a current size of 1080x1920 and another of 1280x720 give a ratio of ≈ 1.778
            // and 1080/1.778 ≈ 607.5, so the result is Size(1080, 607), full width with reduced
            // height.
            isCurrentDevicePortrait && isOtherDeviceLandscape -> {
                timber.log.Timber.d("Current device portrait && other device landscape")
                // Current device portrait, other device landscape
                val heightRatio = (otherDeviceFrameSize.width / otherDeviceFrameSize.height.toFloat())
                val newWidth = currentDeviceFrameSize.width / heightRatio
                newSize = Size(
                    currentDeviceFrameSize.width,
                    newWidth.toInt()
                )
            }

            isCurrentDeviceLandscape && isOtherDeviceLandscape -> {
                timber.log.Timber.d("Current device landscape && other device landscape")
                // currentDeviceFrameViewSize doesn't need to change on other devices
            }
        }

        return newSize
    }

    /**
     * handleFrameResolution passes the view size as frameWidth/frameHeight and the decoded video
     * size as currentDeviceWidthSize/currentDeviceHeightSize. Here, then, the 'frame' pair
     * describes the local view and the 'currentDevice' pair describes the remote video.
     */
    private fun resizeVideo(
        frameWidth: Int,
        frameHeight: Int,
        currentDeviceWidthSize: Int,
        currentDeviceHeightSize: Int,
        orientation: VideoOrientation,
        deviceOrientation: VideoOrientation
    ) {
        timber.log.Timber.d("Video frame width = $frameWidth, video frame height = $frameHeight")

        // The video size is swapped when the video orientation is PORTRAIT; for example, 1280x720
        // with PORTRAIT becomes Size(720, 1280).
        val otherDeviceFrameSize = if (orientation == VideoOrientation.PORTRAIT) {
            Size(currentDeviceHeightSize, currentDeviceWidthSize)
        } else {
            Size(currentDeviceWidthSize, currentDeviceHeightSize)
        }

        val isDevicePortrait = frameHeight > frameWidth
        val isDeviceLandscape = frameWidth > frameHeight

        // The view size is swapped when its shape disagrees with the device orientation; for
        // example, a 1080x1920 view while the device reports LANDSCAPE becomes Size(1920, 1080).
        // Otherwise it is used as is.
        val currentDeviceFrameSize = when {
            deviceOrientation == VideoOrientation.LANDSCAPE && isDevicePortrait -> {
                Size(
                    frameHeight,
                    frameWidth
                )
            }
            deviceOrientation == VideoOrientation.PORTRAIT && isDeviceLandscape -> {
                Size(
                    frameHeight,
                    frameWidth
                )
            }
            else -> {
                Size(
                    frameWidth,
                    frameHeight
                )
            }
        }

        timber.log.Timber.d(
            "Aspect size: ${otherDeviceFrameSize}. " +
                    "Superview size: $currentDeviceFrameSize"
        )

        val aspectSize = calculateAspectSize(
            otherDeviceFrameSize,
            currentDeviceFrameSize
        )
        try {
            // Layout params may only be changed on the main thread, hence the main scope. Once the
            // scope has been cancelled on detach, this launch no longer runs its block.
            scope.launch {
                surfaceViewRenderer.apply {
                    timber.log.Timber.d("New size: $aspectSize, width: ${aspectSize.width}, height: ${aspectSize.height}")
                    val layout = layoutParams
                    layout.width = aspectSize.width
                    layout.height = aspectSize.height
                    // Reassigning layoutParams, rather than only mutating the object, makes the
                    // view request a new layout.
                    layoutParams = layout
                }
            }
        } catch (e: Exception) {
            timber.log.Timber.e("Failed to resize video: $e")
        }
    }

    /**
     * Only the device orientation is saved, so frameOrientation starts again from UNKNOWN after
     * restoration.
     */
    override fun onSaveInstanceState(): Parcelable = SavedState(deviceOrientation, super.onSaveInstanceState())

    /**
     * Called from the renderer's frame-resolution callback. It resizes whenever either orientation
     * differs from the previous call, or whenever the video and device orientations differ, and
     * leaves the layout alone otherwise. On the first call the stored values are seeded first, so
     * only a mismatch between video and device triggers a resize.
     */
    protected fun handleFrameResolution(
        viewWidth: Int,
        viewHeight: Int,
        frameWidth: Int,
        frameHeight: Int,
        rotation: Int
    ) {
        val frameFrameOrientation = VideoOrientation.fromRotationDegree(rotation)
        val devFrameOrientation = context.getVideoOrientation()

        // Take the current orientations if none are stored yet.
        if (this.frameOrientation == VideoOrientation.UNKNOWN) {
            this.frameOrientation = frameFrameOrientation
        }
        if (this.deviceOrientation == VideoOrientation.UNKNOWN) {
            this.deviceOrientation = devFrameOrientation
        }

        val frameFrameOrientationHasChanged = this.frameOrientation != frameFrameOrientation
        val devFrameOrientationHasChanged = this.deviceOrientation != devFrameOrientation
        val orientationHasChanged = frameFrameOrientationHasChanged || devFrameOrientationHasChanged

        // Both flags hold the same comparison, so the second branch is reached only when nothing
        // changed and the orientations match.
        val videoFrameAndDeviceOrientationMatch = frameFrameOrientation == devFrameOrientation
        val newDeviceOrientationMatchesNewVideoOrientation = devFrameOrientation == frameFrameOrientation
        when {

            orientationHasChanged ||
                newDeviceOrientationMatchesNewVideoOrientation.not() -> {
                timber.log.Timber.d("Orientation has changed. Let's resize video.")
                resizeVideo(
                    viewWidth,
                    viewHeight,
                    frameWidth,
                    frameHeight,
                    frameFrameOrientation,
                    devFrameOrientation
                )
            }

            videoFrameAndDeviceOrientationMatch -> {
                timber.log.Timber.d("Same orientation on both. Skip resizing.")
            }
        }

        // Stored after the decision, so the next call compares against this call's values.
        frameOrientation = frameFrameOrientation
        deviceOrientation = devFrameOrientation
    }

    /**
     * Runs the block with the binding as its receiver; views must already be assigned.
     */
    protected fun withViews(block: Views.() -> Unit) {
        block(views)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops pending resizes. The scope is never recreated, so a view that is
        // reattached later no longer applies layout changes.
        scope.cancel()
    }

    /**
     * Parcelable wrapper holding the device orientation plus the superclass state it wraps.
     */
    @Parcelize
    data class SavedState(
        val currentDeviceOrientation: VideoOrientation,
        val superState: Parcelable?
    ) : Parcelable

    /**
     * Expects the SavedState produced by onSaveInstanceState; the cast throws for any other
     * Parcelable.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        deviceOrientation = savedState.currentDeviceOrientation
    }
}
