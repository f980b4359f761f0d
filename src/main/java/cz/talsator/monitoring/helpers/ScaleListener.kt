/*
 * Zooms a view uniformly from pinch gestures or from button steps of 0.2, keeping the scale
 * between 1× and 10×. Each change also writes the current zoom into a text view.
 */
package cz.talsator.monitoring.helpers

import android.view.ScaleGestureDetector
import android.view.View
import com.google.android.material.textview.MaterialTextView
import kotlin.math.roundToInt
import timber.log.Timber

class ScaleListener(private val zoomView: View, private val zoomTextView: MaterialTextView) :
    ScaleGestureDetector.SimpleOnScaleGestureListener() {
    private companion object {
        const val MIN_ZOOM = 1.0f
        const val MAX_ZOOM = 10f
        const val ZOOM_STEP = 0.2f
    }

    private fun updateZoomText(scaleFactor: Float) {
        // Rounds to two decimals: 1.234 becomes 123.4, rounds to 123, then becomes 1.23 and shows
        // as "1.23×".
        zoomTextView.text = "${(scaleFactor * 100).roundToInt() / 100f}×"
    }

    fun zoomIn() {
        Timber.d("Zoom in: scaleX = ${zoomView.scaleX}, scaleY = ${zoomView.scaleY}")
        // Steps from scaleY and copies the result to scaleX so both axes stay equal. For example,
        // 9.9 + 0.2 gives 10.1, which is clamped to 10.
        val zoomCand = (zoomView.scaleY + ZOOM_STEP).coerceIn(MIN_ZOOM, MAX_ZOOM)
        zoomView.scaleX = zoomCand
        zoomView.scaleY = zoomCand
        updateZoomText(zoomCand)
    }

    fun zoomOut() {
        Timber.d("Zoom out: scaleX = ${zoomView.scaleX}, scaleY = ${zoomView.scaleY}")
        val zoomCand = (zoomView.scaleY - ZOOM_STEP).coerceIn(MIN_ZOOM, MAX_ZOOM)
        zoomView.scaleX = zoomCand
        zoomView.scaleY = zoomCand
        updateZoomText(zoomCand)
    }

    override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
        // The gesture factor is relative to the last handled event, so it multiplies the current
        // scale: 2.0 × 1.1 gives 2.2. Returning true marks the event as handled, so the factor
        // does not keep accumulating.
        val zoomCand = (zoomView.scaleX * scaleGestureDetector.scaleFactor).coerceIn(MIN_ZOOM, MAX_ZOOM)
        Timber.d("onScale: scale = $zoomCand")
        zoomView.scaleX = zoomCand
        zoomView.scaleY = zoomCand
        updateZoomText(zoomCand)
        return true
    }
}
