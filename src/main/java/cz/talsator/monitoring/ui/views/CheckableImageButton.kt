/*
 * Adds a checked state to an image button: a click toggles it, the flag feeds the drawable state,
 * and one lambda listener hears each change. setChecked is the only path that changes the flag,
 * refreshes drawables and notifies the listener, and toggle and performClick both go through it.
 * The flag survives view recreation through SavedState.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageButton
import cz.talsator.annie3.R
import kotlinx.parcelize.Parcelize
import timber.log.Timber

class CheckableImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.imageButtonStyle
) : AppCompatImageButton(context, attrs, defStyleAttr), Checkable {

    private var isNotifyingListener = false

    init {
        // The button starts disabled, which the setEnabled override also shows as half alpha until
        // it is enabled.
        isEnabled = false
    }

    private var checked = false

    private var onCheckedListener: (CheckableImageButton, Boolean) -> Unit = { _, _ -> }

    fun resetCheckedChangeListener() {
        onCheckedListener = { _, _ -> }
    }

    override fun isChecked(): Boolean {
        return checked
    }

    /**
     * When checked, room for the extra state is reserved before it is merged in, so drawable
     * selectors can react to state_checked.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        return if (checked) mergeDrawableStates(
            super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.size),
            CHECKED_STATE_SET
        ) else super.onCreateDrawableState(extraSpace)
    }

    override fun onSaveInstanceState(): SavedState {
        return SavedState(checked, super.onSaveInstanceState())
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // This expects the SavedState that onSaveInstanceState produced.
        val ss = state as SavedState
        super.onRestoreInstanceState(ss.superState)
        checked = ss.checked
        // The drawable state is refreshed so the restored checked value shows at once.
        refreshDrawableState()
        requestLayout()
    }

    /**
     * The toggle happens before the click listener runs, so a listener sees the new checked value.
     * The sound is played here only when no click listener handled the click.
     */
    override fun performClick(): Boolean {
        Timber.d("Click performed")
        toggle()
        val handled = super.performClick()
        if (!handled) {
            this.playSoundEffect(0)
        }
        return handled
    }

    override fun setChecked(value: Boolean) {
        Timber.d("Set checked to $value")
        // Setting the same value again does nothing, so the listener fires only on a real change.
        if (this.checked != value) {
            this.checked = value
            refreshDrawableState()
            // Guards against re-entrant calls from within the listener
            if (!isNotifyingListener) {
                isNotifyingListener = true
                Timber.d("Invoking on checked change listener")
                // If the listener itself calls setChecked, the flag and drawable still change but
                // the listener is not called a second time.
                this.onCheckedListener(this, this.checked)
                isNotifyingListener = false
            }
        }
    }

    override fun setEnabled(value: Boolean) {
        super.setEnabled(value)
        Timber.d("Set enabled to $value")
        this.alpha = if (value) 1.0f else 0.5f
    }

    fun setOnCheckedChangeListener(listener: (CheckableImageButton, Boolean) -> Unit) {
        Timber.d("On checked change listener has been set")
        this.onCheckedListener = listener
    }

    override fun toggle() {
        val toggled = !checked
        Timber.d("Toggle to $toggled")
        setChecked(toggled)
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)

        @Parcelize
        data class SavedState(val checked: Boolean, val superState: Parcelable?) : Parcelable
    }
}
