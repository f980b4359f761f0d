/*
 * Sets up a ViewPager2 so neighbouring pages peek in, shrunk, keeping one offscreen page per side
 * and spacing between items.
 */
package cz.talsator.monitoring.extensions

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import cz.talsator.annie3.R

fun ViewPager2.configurePager() {
    offscreenPageLimit = 1

    val pageMargin = resources.getDimension(R.dimen.space_big) + resources.getDimension(R.dimen.space_mega)

    // Pulls neighbouring pages into view and shrinks them vertically
    setPageTransformer { page: View, position ->
        page.translationX = -pageMargin * position
        // At position ±1 a neighbour is scaled to 0.8 of its height, while the current page at
        // position 0 stays full size.
        page.scaleY = 1 - (0.2f * Math.abs(position))
    }

    addItemDecoration(SpacingItemDecoration(context, R.dimen.space_normal))
}
