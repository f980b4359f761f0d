/*
 * Adds equal left and right offsets to every RecyclerView item, read once in pixels from a
 * dimension resource.
 */
package cz.talsator.monitoring.extensions

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds the given spacing on both sides of every item.
 */
class SpacingItemDecoration(context: Context, @DimenRes spacingRes: Int) : RecyclerView.ItemDecoration() {

    private val spacing = context.resources.getDimensionPixelSize(spacingRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = spacing
        // Top and bottom are left untouched. In a horizontal list two neighbours end up twice the
        // spacing apart, e.g. 16 px for an 8 px dimension.
        outRect.right = spacing
    }
}
