/*
 * Runs the slave side of a monitoring session, from loading the subject and binding the slave
 * service to showing its video tracks and driving the torch and screen brightness. onCreate takes
 * the Subject from the launch extras or loads it through the view model, then observes the view
 * model's LiveData. When monitorStates reports initial settings, startMonitoring puts them into
 * the service intent and, once permissions are granted, asks the view model to bind SlaveService.
 * The bound service comes back through slaveServiceLiveData, and bindSlaveState wires its streams
 * into the views. Torch, video and overlay state live in view-model fields, so bindViews can
 * restore them after the activity is recreated.
 */
package cz.talsator.monitoring.ui.monitoring.slave

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.isVisible
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.InitialMonitoringSettings
import cz.talsator.monitoring.core.models.SlaveState
import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.showDialogOnce
import cz.talsator.monitoring.extensions.setScreenBrightness
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.extensions.showToast
import cz.talsator.monitoring.helpers.PermissionHelper
import cz.talsator.monitoring.helpers.TutorialHelper
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.ui.BaseActivity
import cz.talsator.monitoring.ui.dialogs.EndMonitoringSlaveDialog
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.monitoring.settings.MonitorSettingsActivity
import cz.talsator.monitoring.ui.monitoring.slave.SlaveActivityVM.MonitorStates
import cz.talsator.monitoring.ui.monitoring.slave.SlaveActivityVM.TorchCapabilities
import app.model.MonitorMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import viewbinding.SlaveActivityBinding

class SlaveActivity :
    BaseActivity<SlaveActivityBinding>() {
    /**
     * Set from the launch extras or from slaveSubjectLiveData; while it is still null,
     * setupWithTitle falls back to an empty title.
     */
    private var subject: Subject? = null

    private val viewModel by viewModel<SlaveActivityVM>()
    /**
     * Lazy, so it is created only once the activity has a context; the same instance carries the
     * settings extra into bindSlaveService.
     */
    private val serviceIntent by lazy { Intent(this, SlaveService::class.java) }
    /**
     * Assigned when slaveServiceLiveData emits and cleared in onDestroy; every call goes through
     * ?., so actions taken before binding do nothing.
     */
    private var slaveService: SlaveService? = null

    private fun startMonitoring(
        initialMonitoringSettings: InitialMonitoringSettings
    ) {
        Timber.d("Initial monitoring settings: $initialMonitoringSettings")
        // The extra is written before any bind, so the service receives the settings from this
        // call.
        serviceIntent.putExtra("initial_monitoring_settings", initialMonitoringSettings)
        // if not rotated
        if (!viewModel.isSettingsLoaded) {
            Timber.d("SlaveActivity: Screen is not rotated - check webrtc permissions")
            if (PermissionHelper.hasMonitoringPermissions(this)) {
                Timber.d("SlaveActivity: Webrtc permissions already granted")
                viewModel.bindSlaveService(serviceIntent)
            } else {
                // The service is bound only in onGranted; both refusal paths show a toast and
                // finish the activity.
                requestStoragePermissions(
                    onGranted = {
                        Timber.d("SlaveActivity: Webrtc permissions actually granted")
                        viewModel.bindSlaveService(serviceIntent)
                    },
                    onDenied = {
                        Timber.d("SlaveActivity: Webrtc permissions actually denied ")
                        showToast(R.string.onboarding_subtitle_permissions)
                        finish()
                    },
                    onForbidden = {
                        Timber.d("SlaveActivity: Webrtc permissions actually forbidden ")
                        showToast(R.string.onboarding_subtitle_permissions)
                        finish()
                    }
                )
            }
        } else { // rotated
            Timber.d("SlaveActivity: Screen is rotated")
            // Clearing the flag means a later settings state on this instance goes through the
            // permission check and binding again.
            viewModel.isSettingsLoaded = false
        }
    }

    private fun onCameraIdChanged(cameraId: String) {
        // The view model reloads capabilities for the new id, and the result arrives through
        // torchCapabilitiesLiveData into showTorchCapabilities.
        viewModel.loadCameraCapability(cameraId)
        Timber.d("New camera ID: $cameraId")
    }

    private fun onCloseMonitoring(close: Boolean) {
        Timber.d("Slave Activity: Close monitoring: $close")
        // A false value is only logged and the screen stays open.
        if (close) {
            finish()
        }
    }

    private fun showConnectionState(connectionState: ConnectionState) {
        // Only CONNECTING shows the group; every other state hides it.
        views.groupConnectMaster.isVisible = when (connectionState) {
            ConnectionState.CONNECTING -> true
            else -> false
        }
    }

    /**
     * Every stream is observed with the activity as lifecycle owner, so updates stop when the
     * activity is destroyed.
     */
    private fun bindSlaveState(slaveState: SlaveState) = views {
        slaveState.connectionState.observeNonNull(this@SlaveActivity, ::showConnectionState)
        slaveState.byteState.observeNonNull(this@SlaveActivity, ::onBrightnessChanged)
        slaveState.unitSignal.observeNonNull(this@SlaveActivity) {
            startActivity(MainActivity::class.java)
        }
        slaveState.stringState.observeNonNull(this@SlaveActivity, ::onCameraIdChanged)
        // The secondary track is attached only when speaking is false and the primary only when it
        // is true; with no service, null never equals false or true, so both are ignored.
        slaveState.secondaryVideoTrack.observeNonNull(this@SlaveActivity) { videoTrack ->
            if (slaveService?.speaking == false) {
                Timber.d("Slave Activity: Local video track")
                videoView.addTrackSink(videoTrack)
                // The switch needs both swap support and a checked video button, the same rule the
                // video listener applies.
                cameraSwitch.isEnabled = viewModel.isCameraSwapSupported && video.isChecked
            }
        }
        slaveState.unitEvent.observeNonNull(this@SlaveActivity) {
            // Each unitEvent asks the video view for a snapshot; the event's value is not used.
            videoView.requestSnapshot()
        }

        slaveState.tertiaryVideoTrack.observeNonNull(this@SlaveActivity) { videoTrack ->
            Timber.d("Slave Activity: Remove video track")
            videoView.removeTrackSink(videoTrack)
        }

        slaveState.primaryVideoTrack.observeNonNull(this@SlaveActivity) { videoTrack ->
            if (slaveService?.speaking == true) {
                Timber.d("Slave Activity: Remote video track: $videoTrack")
                videoView.addTrackSink(videoTrack)
                // Checking the button programmatically still fires the video listener from
                // bindViews, which sets isTorchEnabled, shows the view and enables recording.
                video.isChecked = true
            }
        }
    }

    private fun showMonitorState(monitorState: MonitorStates) {
        // The loading indicator is shown only for Loading and hidden for every other state, before
        // the when runs.
        setLoading(monitorState is MonitorStates.Loading, R.string.progress_downloading_subject_data_clone)
        when (monitorState) {
            MonitorStates.Error -> showErrorDialog()
            is MonitorStates.InitialMonitorSettingsFound -> startMonitoring(monitorState.initialMonitoringSettings)
            else -> {
            }
        }
    }

    private fun showCameraTutorial() {
        TutorialHelper.showTutorial(
            activity = this,
            view = views.video,
            title = R.string.tutorial_child_unit_camera_title,
            description = R.string.tutorial_child_unit_camera_subtitle
        ) {
            viewModel.markTutorialDone()
        }
    }

    /**
     * Observer of brightness changes
     */
    private fun onBrightnessChanged(brightness: Byte) = views {
        // Any value of zero or below counts as off; for example, 0 gives torchOn false and 40
        // gives true.
        var torchOn = brightness > 0
        // The overlay is hidden first so that only setTorchOverlay can show it again.
        groupTorchOverlay.isVisible = false
        viewModel.isTorchOverlayEnabled = torchOn
        val cameraDirection = viewModel.getOrientation()
        val isCameraFacingFront = cameraDirection == Orientation.FRONT
        // Routing: with isTorchEnabled false the overlay path is used; with it true, FRONT still
        // uses the overlay and any other orientation uses setTorchOn.
        val isVideoOn = viewModel.isTorchEnabled
        // Stored so bindViews can reapply the overlay at this brightness after recreation.
        viewModel.torchMode = brightness
        Timber.d("Observe torch cameraDirection: $cameraDirection, videoOn: $isVideoOn")
        if (!isVideoOn) {
            setTorchOverlay(torchOn, brightness)
        } else {
            when {
                isCameraFacingFront -> setTorchOverlay(torchOn, brightness)
                else -> setTorchOn(torchOn, brightness)
            }
        }
    }

    private fun setTorchOn(torchOn: Boolean, brightness: Byte) {
        if (torchOn) {
            // While capabilities have not loaded (value is null) nothing changes, so the torch is
            // not checked.
            viewModel.torchCapabilitiesLiveData.value?.let { capabilities ->
                val checked = when (capabilities) {
                    TorchCapabilities.Linear -> true
                    TorchCapabilities.OnOff -> true
                    TorchCapabilities.NoTorch -> false
                }
                views.torch.isChecked = checked
                if (checked) {
                    // The byte is scaled to a fraction, so brightness 50 gives 0.5f.
                    this@SlaveActivity.setScreenBrightness(brightness / 100f)
                }
            }
        } else {
            views.torch.isChecked = false
        }
    }

    /**
     * Shows or hides the torch overlay and sets the screen brightness accordingly
     */
    private fun setTorchOverlay(torchOn: Boolean, brightness: Byte) {
        val realBrightness: Float
        if (torchOn) {
            // The flag records that the overlay is shown, and bindViews reads it to restore the
            // overlay.
            viewModel.isCameraSwapChecked = true
            views.groupTorchOverlay.isVisible = true
            realBrightness = brightness / 100f
        } else {
            viewModel.isCameraSwapChecked = false
            views.groupTorchOverlay.isVisible = false
            // The off path passes -1f instead of a fraction.
            realBrightness = -1f
        }

        this@SlaveActivity.setScreenBrightness(realBrightness)
    }

    private fun showTorchCapabilities(torchCredentials: TorchCapabilities) {
        val torch = views.torch
        // Linear and OnOff are handled the same way; NoTorch disables and unchecks the switch.
        when (torchCredentials) {
            TorchCapabilities.Linear -> {
                torch.isEnabled = true
                // The switch is turned on only if both isTorchEnabled and isMonitoringStarted are
                // already set.
                enableTorchIfReady()
            }
            TorchCapabilities.OnOff -> {
                torch.isEnabled = true
                enableTorchIfReady()
            }
            TorchCapabilities.NoTorch -> {
                torch.isEnabled = false
                torch.isChecked = false
            }
        }
    }

    private fun bindViews() = views {
        // Enable video button
        video.isEnabled = true
        // Stays disabled until video is checked and camera swap is supported.
        cameraSwitch.isEnabled = false
        videoView.initRenderer()

        video.setOnCheckedChangeListener { _, isChecked ->
            viewModel.isTorchEnabled = isChecked
            videoView.setVisible(isChecked)
            slaveService?.setRecordingEnabled(isChecked)
            cameraSwitch.isEnabled = isChecked && viewModel.isCameraSwapSupported
        }

        cameraSwitch.setOnClickListener {
            if (video.isChecked) {
                // Runs only while video is checked; otherwise the click does nothing.
                slaveService?.releaseRepository()
            }
        }

        // Calls setSpeakerphone with the switch's checked state on every change, including
        // programmatic ones.
        torch.setOnCheckedChangeListener { _, isChecked ->
            slaveService?.setSpeakerphone(isChecked)
        }

        torchOverlayButton.setOnClickListener {
            slaveService?.setSpeakerphone(false)
            // Unchecking fires the torch listener again with false.
            torch.isChecked = false
            viewModel.isCameraSwapChecked = false
        }

        // The listeners are attached above, so this restore also runs the video listener.
        if (viewModel.isTorchEnabled) {
            video.isChecked = true
        }

        // Reapplies the overlay with the brightness stored in torchMode.
        if (viewModel.isCameraSwapChecked) {
            setTorchOverlay(true, viewModel.torchMode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Try to get from bundle firstly
         */
        if (!viewModel.isSettingsLoaded) {
            var subjectApplied = false
            intent.extras?.apply {
                (getParcelable<Subject>("subject"))?.let { subject ->
                    Timber.d("Slave Activity: onCreate() has subject")
                    this@SlaveActivity.subject = subject
                    viewModel.applySubject(subject)
                    subjectApplied = true
                }
            }

            /**
             * When the bundle has no subject, load it
             */
            if (!subjectApplied) {
                Timber.d("Slave Activity: onCreate() has no subject")
                // The observer is registered before loadActualSubject so the loaded subject is
                // delivered; the title is updated here because setupWithTitle has already run with
                // an empty name.
                viewModel.slaveSubjectLiveData.observeNonNull(this) { subject ->
                    Timber.d("Slave Activity: onCreate() loaded subject: $subject")
                    viewModel.applySubject(subject)
                    updateTitle(subject.name)
                    this@SlaveActivity.subject = subject
                }
                viewModel.loadActualSubject()
            }
        }
        // Inflates the binding; views is used only after this call, which is why bindViews comes
        // later.
        setupWithTitle(SlaveActivityBinding.inflate(layoutInflater), subject?.name ?: "")
        applyToolbarInsets()
        viewModel.tutorialDone.observeNonNull(this) {
            showCameraTutorial()
        }

        viewModel.monitorStates.observeNonNull(this, ::showMonitorState)
        viewModel.torchCapabilitiesLiveData.observeNonNull(this, ::showTorchCapabilities)

        // Each emitted service replaces the stored reference and is wired into the UI.
        viewModel.slaveServiceLiveData.observeNonNull(this) { service ->
            slaveService = service
            // Observed with the service as lifecycle owner, so this observer stays active while
            // this activity is stopped; onDestroy removes it.
            service.closed.observeNonNull(service) { close ->
                onCloseMonitoring(close)
            }
            bindSlaveState(service.slaveState)
        }

        bindViews()
        // Any tutorialDone emission triggers showCameraTutorial through the observer registered
        // above.
        viewModel.checkSlaveTutorial()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.slave_monitor_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.child_settings -> {
                // Opens the settings screen in SLAVE mode and reports the item as handled.
                startActivity(MonitorSettingsActivity::class.java, MonitorSettingsActivity.createArguments(MonitorMode.SLAVE))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Back opens the end-monitoring dialog instead of finishing the activity directly.
        showDialogOnce(EndMonitoringSlaveDialog())
    }

    override fun onDestroy() {
        views.videoView.releaseRenderer()
        // These observers are tied to the service's lifecycle, so they are removed here before the
        // reference is dropped.
        slaveService?.let { it.closed.removeObservers(it) }
        slaveService = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Marks the next onCreate as a recreation, so it skips subject loading and service
        // binding.
        viewModel.isSettingsLoaded = true
        super.onSaveInstanceState(outState)
    }

    private fun enableTorchIfReady() {
        // Both flags must be set before the speakerphone is turned on.
        if (viewModel.isTorchEnabled && viewModel.isMonitoringStarted) {
            slaveService?.setSpeakerphone(true)
        }
    }

    companion object {
        fun createArguments(subject: Subject): Bundle {
            val args = Bundle()
            args.apply {
                // The key matches the one onCreate reads from the intent extras.
                putParcelable("subject", subject)
            }
            return args
        }
    }
}
