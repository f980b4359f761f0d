/*
 * Shows a tap-target prompt that highlights a view with title and description text, and runs a
 * callback when the prompt's state listener reports certain states.
 */
package cz.talsator.monitoring.helpers

import android.graphics.Color
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import timber.log.Timber
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

object TutorialHelper {

    fun showTutorial(
        activity: AppCompatActivity,
        view: View?,
        @StringRes title: Int,
        @StringRes description: Int,
        colorInt: Int = Color.TRANSPARENT,
        onPromptFinished: () -> Unit
    ) {
        // Any exception while building or showing the prompt is logged and swallowed. In that case
        // onPromptFinished never runs, so the caller's flow must not rely on it.
        try {
            // The listener is called on each state change, so onPromptFinished runs once for each
            // matching state reported.
            MaterialTapTargetPrompt.Builder(activity)
                .setTarget(view)
                .setFocalColour(colorInt)
                .setPrimaryText(title)
                .setSecondaryText(description)
                .setPromptStateChangeListener { prompt: MaterialTapTargetPrompt, state: Int ->
                    onPromptStateChanged(onPromptFinished, prompt, state)
                }
                .show()
        } catch (exception: Exception) {
            Timber.w("Failed to show tutorial on view due to: $exception")
        }
    }

    private fun onPromptStateChanged(
        onPromptFinished: () -> Unit,
        prompt: MaterialTapTargetPrompt,
        state: Int
    ) {
        // Runs the action once the prompt reaches state 6 or 4
        if (state == 6 || state == 4) {
            onPromptFinished()
        }
    }
}
