/*
 * Shows a settings screen that binds to one of two background services, chosen by a mode passed in
 * the launching intent, and mirrors that service's live state in a slider and a set of switches.
 * When the connection delivers a binder, the activity keeps the service reference and observes the
 * service's slave state. That state pushes noise levels, thresholds, the motion flag and
 * notification settings into the views, and can close the screen. User changes flow the other way:
 * switch listeners and the slider's second listener call into the service, and do nothing while no
 * service is connected. Binding starts in onCreate and is released in onDestroy.
 */
package cz.talsator.monitoring.ui.monitoring.settings

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.MonitorNotificationsSettings
import cz.talsator.monitoring.core.models.SlaveState
import cz.talsator.monitoring.core.services.NotificationService
import cz.talsator.monitoring.extensions.clearCheckedListener
import cz.talsator.monitoring.extensions.getSerializableExtra
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.ui.BaseActivity
import cz.talsator.monitoring.ui.monitoring.master.MasterService
import cz.talsator.monitoring.ui.monitoring.slave.SlaveService
import app.model.MonitorMode
import timber.log.Timber
import viewbinding.MonitorSettingsBinding

class MonitorSettingsActivity : BaseActivity<MonitorSettingsBinding>() {

    /**
     * Set only while connected. Every call through it is a safe call, so UI events before
     * connection or after disconnection are dropped.
     */
    private var notificationService: NotificationService? = null

    /**
     * Guards unbindService so it runs only after a connection and at most once.
     */
    private var isBound = false

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Timber.d("onServiceConnected(): $className")

            // Either binder yields a NotificationService, and the cast back to the concrete class
            // reaches its slaveState. Any other binder leaves the reference null but still marks
            // the activity as bound.
            when (service) {
                is SlaveService.SlaveBinder -> {
                    notificationService = service.service
                    observeSlaveState((notificationService as SlaveService).slaveState)
                }
                is MasterService.LocalBinder -> {
                    notificationService = service.getService()
                    observeSlaveState((notificationService as MasterService).slaveState)
                }
            }

            isBound = true
        }

        override fun onServiceDisconnected(className: ComponentName) {
            Timber.d("onServiceDisconnected(): $className")

            notificationService = null
            isBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupWithTitleRes(MonitorSettingsBinding.inflate(layoutInflater), R.string.settings_title)

        // Without a mode extra no service is bound, and the screen shows its views with no live
        // data.
        getSerializableExtra<MonitorMode>(KEY_MODE)?.let(::bindToService)

        views {
            setupMotionListeners()
            // Only the second listener does anything: it forwards each progress value to the
            // service as its threshold.
            volumeSlider.setThresholdListeners(
                {},
                { progress -> notificationService?.setThreshold(progress) }
            )
        }
    }

    override fun onDestroy() {
        unbindFromService()
        super.onDestroy()
    }

    private fun bindToService(mode: MonitorMode) {
        val service = when (mode) {
            MonitorMode.SLAVE -> SlaveService::class.java
            MonitorMode.MASTER -> MasterService::class.java
        }
        // BIND_AUTO_CREATE creates the service if needed. The result arrives later in
        // serviceConnection, so notificationService is still null when onCreate returns.
        bindService(Intent(this, service), serviceConnection, BIND_AUTO_CREATE)
    }

    private fun applySettingsToSwitches(settings: MonitorNotificationsSettings) {
        views {
            // Listeners are detached while the switches are updated, so the new values are not sent back
            resetSwitchCheckedListeners()
            switchDisconnectFromCharging.isChecked = settings.unpluggedFromBatteryCharging
            switchLowBatteryLevel.isChecked = settings.batteryLowLevel
            switchNoiseLevelExceeded.isChecked = settings.slaveAwake
            switchDisconnectFromMonitoring.isChecked = settings.slaveDisconnect
            switchMotionDetected.isChecked = settings.motionDetected
            // Also re-sets the listener on switchMotionDetection, which
            // resetSwitchCheckedListeners does not clear. Setting a listener replaces the previous
            // one.
            setupMotionListeners()
        }
    }

    private fun observeSlaveState(slaveState: SlaveState) {
        slaveState.run {
            // Observers are tied to this activity. Values from intervalSeconds become the slider
            // threshold, and any unitSignal emission closes the screen.
            observeNonNull(integerState) { audioLevel -> binding.volumeSlider.setNoiseLevel(audioLevel) }
            observeNonNull(intervalSeconds) { audioThreshold -> binding.volumeSlider.setThreshold(audioThreshold) }
            // This switch keeps its listener while updated, so a pushed value that changes its
            // state is sent back through setMonitoringEnabled.
            observeNonNull(flagState) { binding.switchMotionDetection.isChecked = it }
            observeNonNull(notificationsSettings) { applySettingsToSwitches(it) }
            observeNonNull(unitSignal) { finish() }
        }
    }

    private fun resetSwitchCheckedListeners() {
        views {
            switchDisconnectFromCharging.clearCheckedListener()
            switchLowBatteryLevel.clearCheckedListener()
            switchNoiseLevelExceeded.clearCheckedListener()
            switchDisconnectFromMonitoring.clearCheckedListener()
            switchMotionDetected.clearCheckedListener()
        }
    }

    private fun setupMotionListeners() {
        views {
            // Logs an event on each toggle and enables or disables monitoring on the service.
            switchMotionDetection.setOnCheckedChangeListener { _, active ->
                logEvent(if (active) "motion_detection_on" else "motion_detection_off")
                notificationService?.setMonitoringEnabled(active)
            }
            // Each of these five switches rebuilds the whole settings object from all switch
            // states and sends it at once.
            switchLowBatteryLevel.setOnCheckedChangeListener { _, _ -> applyNotificationsSettings() }
            switchDisconnectFromMonitoring.setOnCheckedChangeListener { _, _ -> applyNotificationsSettings() }
            switchDisconnectFromCharging.setOnCheckedChangeListener { _, _ -> applyNotificationsSettings() }
            switchNoiseLevelExceeded.setOnCheckedChangeListener { _, _ -> applyNotificationsSettings() }
            switchMotionDetected.setOnCheckedChangeListener { _, _ -> applyNotificationsSettings() }
        }
    }

    private fun unbindFromService() {
        if (isBound) {
            unbindService(serviceConnection)
            isBound = false
        }
    }

    private fun applyNotificationsSettings() {
        views {
            // Arguments are positional and follow the constructor order of
            // MonitorNotificationsSettings. Only motionDetected is named.
            notificationService?.applySettings(
                MonitorNotificationsSettings(
                    switchDisconnectFromCharging.isChecked,
                    switchLowBatteryLevel.isChecked,
                    switchDisconnectFromMonitoring.isChecked,
                    switchNoiseLevelExceeded.isChecked,
                    motionDetected = switchMotionDetected.isChecked
                )
            )
        }
    }

    companion object {
        private const val KEY_MODE = "mode"

        /**
         * Builds the extras a caller attaches when starting this activity. onCreate reads the mode
         * back under the same key.
         */
        fun createArguments(mode: MonitorMode) = Bundle().apply { putSerializable(KEY_MODE, mode) }
    }
}
