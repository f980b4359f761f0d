/*
 * A Lottie-based toggle button that shows one of three motion states and keeps that state across
 * view recreation. setMotionState stores the state and picks either a static icon or a raw
 * animation to match it. The click listener installed by setOnToggleListener reads the stored
 * state to tell the callback whether to switch on or off. The state is saved into SavedState by
 * enum name and restored through setMotionState, so the visual matches again after restore.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.setAnimationAndPlay
import cz.talsator.monitoring.messenger.models.MotionState

class MotionDetectionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr) {

    private var motionState: MotionState = MotionState.OFF

    /**
     * The click never changes motionState itself, so the icon stays as it is until the caller
     * pushes the new state through setMotionState.
     */
    fun setOnToggleListener(block: (Boolean) -> Unit) {
        setOnClickListener {
            // Only OFF asks to switch on; ON and MOTION both count as enabled, so either one
            // passes false.
            if (motionState == MotionState.OFF) {
                block(true)
            } else {
                block(false)
            }
        }
    }

    fun setMotionState(motionState: MotionState) {
        this.motionState = motionState
        when (motionState) {
            MotionState.ON -> setImageResource(R.drawable.ic_motion_on)
            MotionState.OFF -> setImageResource(R.drawable.ic_motion_off)
            // MOTION uses a raw animation resource rather than a drawable, unlike the other two
            // states.
            MotionState.MOTION -> setAnimationAndPlay(anim = R.raw.motion)
        }
    }

    override fun onSaveInstanceState(): SavedState {
        return SavedState(
            motionState,
            super.onSaveInstanceState()
        )
    }

    /**
     * Any state that is not a SavedState is ignored, and it is not passed to super either.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        when (state) {
            is SavedState -> {
                super.onRestoreInstanceState(state.superState)
                motionState = state.motion
                // Going through setMotionState redraws the icon or animation, not just the field.
                setMotionState(motionState)
            }
        }
    }

    data class SavedState(val motion: MotionState, val superState: Parcelable?) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, i: Int) {
            // The write order is name first, then super state, and createFromParcel must read in
            // that same order.
            out.writeString(motion.name)
            out.writeParcelable(superState, i)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState?> =
                object : Parcelable.Creator<SavedState?> {
                    override fun createFromParcel(parcel: Parcel): SavedState? {
                        // valueOf throws if the stored name matches no MotionState constant, and
                        // the non-null assertion throws if the string is null.
                        return SavedState(
                            MotionState.valueOf(parcel.readString()!!),
                            parcel.readParcelable(SavedState::class.java.classLoader)
                        )
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
