package cz.talsator.monitoring

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.idle
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Runs the app under Robolectric as a new user would: a fresh install against the backend stand-in, from the
 * manifest's launcher through the activities it opens, until the screen settles; saves it as target/screen.png.
 * `mvn test -Dtest=LaunchRun -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchRun : BackendJob() {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // With no launcher activity this is null. The loop never runs, and nothing is saved.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            // An intent without a component is the system's (the permission request): the app's screen stays.
            val name = intent.component?.className ?: break
            @Suppress("UNCHECKED_CAST")
            val type = runCatching { Class.forName(name) as Class<Activity> }.getOrNull()
            if (type == null) {
                println("LaunchRun: $name is not in the build yet")
                break
            }
            activity = Robolectric.buildActivity(type, intent).setup().get()
            // The system reports the window's enter animation done; Robolectric does not animate.
            activity.onEnterAnimationComplete()
            // Reset so that a screen which starts nothing ends the loop.
            intent = null
            // At most 100 rounds with 100 ms pauses, about 10 s of waiting per screen.
            for (i in 0 until 100) {
                idle()
                intent = shadowOf(activity).nextStartedActivity
                if (intent != null) break
                Thread.sleep(100)
            }
        }
        // No activity was opened, so there is nothing to draw.
        activity ?: return
        val view = activity.window.decorView
        // A view that was never laid out measures 0, and createBitmap throws for a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory. PNG is lossless, so the quality of 100
        // has no effect.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("LaunchRun: settled on ${activity.javaClass.simpleName}, saved target/screen.png")
    }
}
