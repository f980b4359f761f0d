/*
 * Compound settings row that inflates its binding into itself and fills the title, icon and
 * indicator from the SettingsOptionView styled attributes given in XML.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import cz.talsator.annie3.R
import viewbinding.SettingsOptionBinding

class SettingsOptionView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttrs: Int,
) : ConstraintLayout(context, attrs, defStyleAttrs) {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    init {
        // Values are read by index within the SettingsOptionView styleable: 0 is a drawable, 1 a
        // boolean (false if absent) and 2 a string. The typed array must be recycled once it has
        // been read.
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SettingsOptionView)

        val views = SettingsOptionBinding.inflate(LayoutInflater.from(context), this, true)
        views.apply {
            titleText.text = styledAttributes.getString(2)
            settingsIcon.setImageDrawable(
                styledAttributes.getDrawable(0)
            )
            newIndicator.isVisible = styledAttributes.getBoolean(1, false)
        }

        styledAttributes.recycle()
    }
}
