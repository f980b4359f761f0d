/*
 * A LinearLayout that stripes its rows once inflation finishes, leaving the first child as an
 * unstyled header and alternating two theme colors over the rest.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.core.view.children

import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.colorFromAttr

class ZebraLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    override fun onFinishInflate() {
        val colorPrimary = context.colorFromAttr(R.attr.billingOddRowColor)
        val colorAccent = context.colorFromAttr(R.attr.billingEvenRowColor)

        // Example: index 0 is skipped, 1 and 3 get the even-row color, 2 and 4 the odd-row color;
        // children added after inflation are not colored.
        for((index, view) in children.withIndex()) {
            when {
                index == 0 -> {
                    //ignore header
                }

                index % 2 != 0 -> {
                    view.setBackgroundColor(colorAccent)
                }

                else -> {
                    view.setBackgroundColor(colorPrimary)
                }
            }
        }

        super.onFinishInflate()
    }
}
