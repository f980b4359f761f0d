/*
 * Shows a WebRTC video preview with a checkbox that switches video on or off, and keeps that
 * checkbox state across instance-state saves. The renderer is set up with the injected EglBase
 * only in setOnVideoCheckedListener, so that call should come before addVideoTrack feeds it
 * frames, and release frees it. Checking the box records videoEnabled, hides the label, enables
 * the root view and reports the new value to the caller. SavedState carries videoEnabled through
 * onSaveInstanceState and onRestoreInstanceState.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.webrtc.EglBase
import org.webrtc.VideoTrack
import viewbinding.VideoPreviewBinding

class VideoPreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    KoinComponent {

    /**
     * Mirrors the checkbox and is the only value written into SavedState.
     */
    private var videoEnabled = false
    private val eglBase: EglBase by inject()
    private val binding = VideoPreviewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Starts disabled to match videoEnabled being false until the checkbox is checked.
        binding.background.isEnabled = false
    }

    fun addVideoTrack(videoTrack: VideoTrack) {
        videoTrack.addSink(binding.surfaceViewRenderer)
    }

    fun setOnVideoCheckedListener(onVideoChecked: (Boolean) -> Unit) {
        // Renderer initialisation happens here, so a track sink added before this call targets an
        // uninitialised renderer.
        binding.surfaceViewRenderer.init(eglBase.eglBaseContext, null)
        with(binding) {
            enableVideoCheckbox.setOnCheckedChangeListener { _, isChecked ->
                videoEnabled = isChecked
                enableVideoLabel.isVisible = !isChecked
                root.isEnabled = isChecked
                onVideoChecked(isChecked)
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        return SavedState(videoEnabled, super.onSaveInstanceState())
    }

    fun release() {
        binding.surfaceViewRenderer.release()
    }

    fun setVideoChecked(on: Boolean) {
        binding.enableVideoCheckbox.isChecked = on
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Expects the SavedState built by onSaveInstanceState; any other Parcelable type fails the
        // cast.
        val ss = state as SavedState
        super.onRestoreInstanceState(ss.superState)
        videoEnabled = ss.checked
        binding.apply {
            root.isEnabled = videoEnabled
            // Setting isChecked fires the checked-change listener if one is registered and the
            // value differs, which also updates the label and calls back.
            enableVideoCheckbox.isChecked = videoEnabled
        }
    }

    fun setVisible(value: Boolean) {
        binding.root.isVisible = value
        binding.surfaceViewRenderer.isVisible = value
    }

    // Keeps the video toggle state across configuration changes.
    data class SavedState(val checked: Boolean, val superState: Parcelable?) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                // The boolean is stored as 1 or 0 and read back as nonzero, so write and read
                // order must stay the same.
                writeInt(if (checked) 1 else 0)
                writeParcelable(superState, flags)
            }
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel) = SavedState(
                parcel.readInt() != 0, parcel.readParcelable(SavedState::class.java.classLoader)
            )

            override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
        }
    }
}
