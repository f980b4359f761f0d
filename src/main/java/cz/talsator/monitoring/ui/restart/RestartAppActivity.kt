/*
 * Shows a crash screen with one button that restarts or closes the app, depending on the crash
 * configuration carried in the launching intent.
 */
package cz.talsator.monitoring.ui.restart

import android.os.Bundle
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cz.talsator.monitoring.extensions.lockOrientationOnPhone
import cz.talsator.monitoring.ui.BaseActivity
import viewbinding.RestartAppBinding

class RestartAppActivity : BaseActivity<RestartAppBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockOrientationOnPhone()
        val binding = RestartAppBinding.inflate(layoutInflater)
        this.binding = binding

        // The crash library stores its configuration in the intent that opened this screen, so it
        // is read back from there.
        val cocConfig = CustomActivityOnCrash.getConfigFromIntent(intent)

        // Without a crash config there is nothing to restart or close
        if (cocConfig == null) {
            finish()
            return
        }

        views {
            // Restarting needs both the restart option enabled and a restart activity class set;
            // if either is missing, the button closes the app instead.
            if (cocConfig.isShowRestartButton && cocConfig.restartActivityClass != null) {
                btnRestartApp.setOnClickListener {
                    // Both branches log the same event name, so restart and close taps cannot be
                    // told apart in the logs.
                    logEvent("crash-app_try-again")
                    CustomActivityOnCrash.restartApplication(this@RestartAppActivity, cocConfig);
                }
            } else {
                btnRestartApp.setOnClickListener {
                    logEvent("crash-app_try-again")
                    CustomActivityOnCrash.closeApplication(this@RestartAppActivity, cocConfig);
                }
            }
        }
    }
}
