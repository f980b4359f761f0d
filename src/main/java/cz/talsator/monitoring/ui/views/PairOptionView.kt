/*
 * A compound view that inflates its binding into itself. At construction it fills the title,
 * subtitle and icon from the PairOptionView styleable attributes.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import cz.talsator.annie3.R
import timber.log.Timber
import viewbinding.PairingOptionViewBinding

class PairOptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        val binding = PairingOptionViewBinding.inflate(LayoutInflater.from(context), this, true)

        with(context) {
            val t = obtainStyledAttributes(attrs, R.styleable.PairOptionView)
            try {
                // The styleable indexes run 0 icon, 1 subtitle, 2 title, so they are read in
                // reverse.
                binding.pairTitle.text = t.getString(2)
                binding.pairSubtitle.text = t.getString(1)
                binding.pairIcon.setImageDrawable(t.getDrawable(0))
            } catch (e: Exception) {
                Timber.e("Failed setup attrs at: $e")
            }
            t.recycle()
        }
    }
}
