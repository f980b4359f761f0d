/*
 * Wraps a 0–100 SeekBar where the primary progress is a noise threshold and the secondary progress
 * shows the current noise level. Every progress change runs updateProgress, which picks a Volume
 * bucket and uses it for the label text, colour and description, and moves the label to follow the
 * thumb. Callers get two callbacks from setThresholdListeners: one on every progress change and
 * one when a touch drag ends. Volume maps progress to LOW, MEDIUM or HIGH at fixed cut-offs.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import cz.talsator.annie3.R
import timber.log.Timber
import viewbinding.VolumeSliderBinding

class VolumeSlider @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = VolumeSliderBinding.inflate(LayoutInflater.from(context), this, true)

    fun setThresholdListeners(onThresholdChanged: (Int) -> Unit, onThresholdSet: (Int) -> Unit) {
        binding.volumeSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is ignored, so programmatic changes such as setThreshold also reach
            // onThresholdChanged.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                updateProgress(progress)
                onThresholdChanged(seekBar.progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Only a finished touch drag reports the final value through onThresholdSet.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seekBar.progress.also {
                    Timber.d("Volume changed to: $it")
                    onThresholdSet(it)
                }
            }
        })
    }

    fun setThreshold(threshold: Int) {
        // Values outside 0–100 are clamped, so 150 becomes 100; updateProgress gets the raw value,
        // but the buckets are open-ended, so 150 and 100 both map to HIGH_VOLUME.
        binding.volumeSlider.progress = threshold.coerceIn(0, 100)
        // If a listener is set and progress changed, onProgressChanged has already run
        // updateProgress, so this second call repeats the same update.
        updateProgress(threshold)
    }

    fun setNoiseLevel(noise: Int) {
        // Clamped like the threshold, so noise readings above 100 show as a full secondary bar.
        binding.volumeSlider.secondaryProgress = noise.coerceIn(0, 100)
    }

    private fun updateProgress(progress: Int) {
        val volume = Volume.fromProgress(progress)
        binding.apply {
            noiseSensitivityDescription.setText(context.getString(volume.descriptionRes))
            volumeLabel.apply {
                // Move the label so it follows the slider thumb
                val params = layoutParams as ConstraintLayout.LayoutParams
                // The left margin is set to the thumb's left edge in pixels, measured from the
                // slider's current bounds.
                params.setMargins(volumeSlider.thumb.bounds.left, 0, 0, 0)
                setText(volume.levelRes)
                layoutParams = params
                // The label background takes the bucket colour, for example green-style volume_low
                // for progress 10.
                backgroundTintList = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_enabled)),
                    intArrayOf(resources.getColor(volume.colorRes, null))
                )
                isVisible = true
            }
        }
    }

    companion object

    private enum class Volume(
        @StringRes val levelRes: Int,
        @ColorRes val colorRes: Int,
        @StringRes val descriptionRes: Int,
    ) {
        LOW_VOLUME(
            levelRes = R.string.noise_sensitivity_level_low,
            colorRes = R.color.volume_low,
            descriptionRes = R.string.noise_sensitivity_low_description_clone
        ),
        MEDIUM_VOLUME(
            levelRes = R.string.noise_sensitivity_level_medium,
            colorRes = R.color.volume_medium,
            descriptionRes = R.string.noise_sensitivity_medium_description_clone
        ),
        HIGH_VOLUME(
            levelRes = R.string.noise_sensitivity_level_high,
            colorRes = R.color.volume_high,
            descriptionRes = R.string.noise_sensitivity_high_description_clone
        );

        companion object {
            /**
             * Cut-offs: 0–29 is LOW, 30–60 is MEDIUM, and 61 or more is HIGH. For example, 45
             * gives MEDIUM and 61 gives HIGH.
             */
            fun fromProgress(progress: Int): Volume {
                return when {
                    progress < 30 -> LOW_VOLUME
                    30 <= progress && progress < 61 -> MEDIUM_VOLUME
                    else -> HIGH_VOLUME
                }
            }
        }
    }
}
