/*
 * A ConstraintLayout that can report an extra custom drawable state, state_video, so state-list
 * drawables can style it; the state is merged only while videoState is true.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import cz.talsator.annie3.R

class MonitorConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var videoState = false

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so mergeDrawableStates has room for the video state.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (videoState) {
            mergeDrawableStates(drawableState, VIDEO_STATE_ATTRS)
        }
        return drawableState
    }

    companion object {
        private val VIDEO_STATE_ATTRS = intArrayOf(R.attr.state_video)
    }
}
