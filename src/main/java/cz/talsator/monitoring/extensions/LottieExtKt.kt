/*
 * Hides a Lottie view and stops its playback, or loads, plays and shows a raw animation, but only
 * when the condition holds.
 */
package cz.talsator.monitoring.extensions

import android.view.View
import androidx.annotation.RawRes
import com.airbnb.lottie.LottieAnimationView

fun LottieAnimationView.hide() {
    cancelAnimation()
    visibility = View.GONE
}

fun LottieAnimationView.setAnimationAndPlay(@RawRes anim: Int, condition: Boolean = true) {
    if (condition) {
        setAnimation(anim)
        playAnimation()
        visibility = View.VISIBLE
    }
}
