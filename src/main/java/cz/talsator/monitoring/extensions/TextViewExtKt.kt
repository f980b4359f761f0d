/*
 * Sets compound drawables by resource id at their intrinsic sizes; a zero id leaves that side
 * empty.
 */
package cz.talsator.monitoring.extensions

import android.widget.TextView
import androidx.annotation.DrawableRes

fun TextView.setDrawables(
    @DrawableRes start: Int = 0,
    @DrawableRes top: Int = 0,
    @DrawableRes end: Int = 0,
    @DrawableRes bottom: Int = 0
) {
    setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom)
}
