/*
 * A compound settings row that inflates its own layout and styles it from SettingsButton XML
 * attributes. It picks a rounded background and divider visibility from the top and bottom flags,
 * then sets the title, icon and "new" indicator before recycling the attribute array.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import cz.talsator.annie3.R

import viewbinding.ViewSettingsButtonBinding

class SettingsButton @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr)
{
    init {
        // The TypedArray is read by raw index below; each index must match this styleable's order,
        // and the array is released by recycle at the end.
        val array = context.obtainStyledAttributes(attrs, R.styleable.SettingsButton)

        val binding = ViewSettingsButtonBinding.inflate(LayoutInflater.from(context), this, true)

        val rounded_top = array.getBoolean(4, false)
        val rounded_bottom = array.getBoolean(0, false)

        // Both flags make a single standalone card without a divider; top only keeps the divider;
        // bottom only drops it as the last row; neither keeps the layout's background.
        when {
            rounded_top && rounded_bottom -> {
                binding.container.setBackgroundResource(cz.talsator.annie3.R.drawable.settings_item_rounded_top_bottom)
                binding.divider.visibility = View.GONE
            }
            rounded_top -> binding.container.setBackgroundResource(cz.talsator.annie3.R.drawable.settings_item_rounded_top)
            rounded_bottom -> {
                binding.container.setBackgroundResource(cz.talsator.annie3.R.drawable.settings_item_rounded_bottom)
                binding.divider.visibility = View.GONE
            }
        }

        binding.title.text = array.getString(3)
        binding.icon.setImageDrawable(array.getDrawable(1))
        // A missing flag defaults to false, so the indicator stays hidden.
        binding.newIndicator.visibility = if (array.getBoolean(2, false)) View.VISIBLE else View.GONE

        array.recycle()
    }
}
