/*
 * Runs the parent-side monitoring screen. It first settles which subject to monitor and builds the
 * views. When monitorStates reports initial settings and permissions are in place, it asks the
 * view model to bind MasterService with those settings. Once masterServiceLiveData delivers the
 * service, the activity observes the remote (slave) and local (master) state and turns connection,
 * activity, camera, orientation, torch and video-track changes into view updates, while the
 * control listeners push the user's choices back to the service. Toggle states live in view-model
 * fields, and onSaveInstanceState sets isRecording, so a recreated screen restores its controls
 * without loading the subject again or rebinding the service.
 */
package cz.talsator.monitoring.ui.monitoring.master

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.StringRes
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.InitialMonitoringSettings
import cz.talsator.monitoring.core.models.MasterState
import cz.talsator.monitoring.core.models.SlaveState
import cz.talsator.monitoring.core.repositories.user.models.UserAccountState
import cz.talsator.monitoring.device.models.AvatarType
import cz.talsator.monitoring.device.models.Camera
import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.device.models.Torch
import cz.talsator.monitoring.extensions.getBatteryIconRes
import cz.talsator.monitoring.extensions.getConnectivityIconRes
import cz.talsator.monitoring.extensions.hide
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.extensions.loadAvatar
import cz.talsator.monitoring.extensions.loadImage
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.setAnimationAndPlay
import cz.talsator.monitoring.extensions.setSafeClickListener
import cz.talsator.monitoring.extensions.showDialogOnce
import cz.talsator.monitoring.helpers.PermissionHelper
import cz.talsator.monitoring.helpers.TimeHelper
import cz.talsator.monitoring.messenger.models.ActiveState
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.MotionState
import cz.talsator.monitoring.ui.billing.saleDialogs.FullScreenBillingDialogActivity
import cz.talsator.monitoring.ui.dialogs.EndMonitoringMasterDialog
import cz.talsator.monitoring.ui.monitoring.settings.MonitorSettingsActivity
import cz.talsator.monitoring.ui.views.CheckableImageButton
import viewbinding.MasterActivityBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.model.MonitorMode
import org.webrtc.VideoTrack
import timber.log.Timber
import cz.talsator.monitoring.extensions.showToast

class MasterActivity : MasterTutorialActivity() {

    /**
     * Set only by the masterServiceLiveData observer and cleared in onDestroy. Every call goes
     * through ?., so controls do nothing before the service arrives or after the screen is
     * destroyed.
     */
    private var service: MasterService? = null

    /**
     * lazy defers building the intent until first use, which is after onCreate, so this is a
     * usable Context. The same instance gets the initial settings extra in handleInitialSettings
     * and is then passed to bindMasterService.
     */
    private val serviceIntent by lazy { Intent(this, MasterService::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("Master Activity: onCreate()")
        // isRecording is set to true only in onSaveInstanceState. When it is true, the view model
        // already holds the subject from before recreation, so both ways of getting the subject
        // are skipped.
        if (!viewModel.isRecording) {
            // A subjects array from createArguments takes precedence, and only its first element
            // is used. first() throws on an empty array, so callers must pass at least one
            // subject.
            intent.extras?.getParcelableArray("subjects")?.let { subjects ->
                Timber.d("Master Activity: onCreate() has subjects")
                val subject = subjects.first() as Subject
                Timber.d("Master Activity: onCreate() first subject: $subject")
                viewModel.initMonitoring(subject)
                viewModel.subject = subject
            } ?: run {
                Timber.d("Master Activity: onCreate() has not subjects")
                // In this branch the subject arrives later through subjectLiveData after
                // loadActualSubject. setupWithTitle below may therefore run with no subject name,
                // so this observer sets the title and avatar itself.
                observeNonNull(viewModel.subjectLiveData) { subject ->
                    Timber.d("Master Activity: onCreate() loaded subject: $subject")
                    viewModel.initMonitoring(subject)
                    updateTitle(subject.name)
                    binding.avatar.loadAvatar(subject.avatarType)
                    viewModel.subject = subject
                }
                viewModel.loadActualSubject()
            }
        }

        val bindings = MasterActivityBinding.inflate(layoutInflater)
        // The title falls back to an empty string while viewModel.subject is still null.
        setupWithTitle(bindings, viewModel.subject?.name.orEmpty())

        bindViews()
        applyToolbarInsets()

        // The progress animation runs until the CONNECTED branch, the first rendered frame, or
        // turning video off finishes it.
        binding.progressWithAnimation.startAnimation()
        // The avatar is loaded here only when the subject is already known. The asynchronous
        // branch loads it in its own observer.
        viewModel.subject?.let { loadSubjectAvatar(it) }

        setupTalkListener()
        setupTorchSlider()
        // bindBottomControls attaches the listeners before restoring checked states from the
        // view-model flags.
        bindBottomControls()
        setupZoomControls()
        setupMotionDetection()

        // Each emission updates the loading overlay. The InitialMonitorSettingsFound state leads
        // on to binding the service.
        observeNonNull(viewModel.monitorStates) { handleMonitorState(it) }
        // The four service observers below use the service as lifecycle owner, not this activity.
        // onDestroy therefore has to remove them by that owner.
        observeNonNull(viewModel.masterServiceLiveData) { masterService ->
            service = masterService

            handleSlaveState(masterService.slaveState)
            handleMasterState(masterService.masterState)
            masterService.observeNonNull(masterService.closed, ::handleCloseMonitoring)
            masterService.observeNonNull(masterService.remainingTimeData, ::updateTotalMonitorTime)
            masterService.observeNonNull(masterService.trialActiveData, ::handleTrialExpired)
            masterService.observeNonNull(masterService.currentCameraIdData, ::showActiveTimeText)
        }

        // Speakerphone stays on for the life of the screen and is switched off again in onDestroy.
        viewModel.setSpeakerphoneOn(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.master_monitor_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.parent_settings) {
            // Settings open in MASTER mode. Returning true marks the item as handled, so the
            // superclass never sees it.
            startActivity(MonitorSettingsActivity::class.java, MonitorSettingsActivity.createArguments(mode = MonitorMode.MASTER),
            )
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        Timber.d("Master Activity: onDestroy()")
        // This must run before service is set to null below, because after that every service call
        // is skipped.
        service?.setDisconnected(true)
        // The observers that the service owns are removed, so the service keeps no destroyed activity.
        service?.let { s ->
            listOf(s.closed, s.remainingTimeData, s.trialActiveData, s.currentCameraIdData)
                .forEach { it.removeObservers(s) }
        }
        // Both renderers are released here. If video is switched on again, handleVideoOn calls
        // setupVideoSurface to set videoView up anew.
        binding.videoView.releaseRenderer()
        binding.localVideoPreview.release()
        service = null
        viewModel.setSpeakerphoneOn(isOn = false)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Timber.d("Master Activity: onSaveInstanceState()")
        // This flag tells the next onCreate and handleInitialSettings that the screen is being
        // recreated.
        viewModel.isRecording = true
        val zoomScale = binding.videoView.getCurrentZoomScale()
        Timber.d("Master Activity: Zoom scale = $zoomScale")
        // The zoom scale is kept in viewModel.volume, and setupZoomControls writes it back into
        // videoView after recreation.
        viewModel.volume = zoomScale
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        Timber.d("Master Activity: onBackPressed()")
        // Back never finishes the screen directly. Leaving goes through the end-monitoring dialog,
        // and showDialogOnce is used so repeated presses do not stack dialogs.
        showDialogOnce(EndMonitoringMasterDialog())
    }

    private fun handleConnectionState(connectionState: ConnectionState) {
        Timber.d("Master Activity: Connection state changed: $connectionState")
        // The avatar animation is hidden on every change. For a connected peer, handleActiveState
        // decides whether to show it again.
        binding.avatarAnimation.hide()
        when (connectionState) {
            ConnectionState.CONNECTING -> {
                // Controls stay disabled from CONNECTING until the CONNECTED branch enables them
                // after its delay.
                setBottomControlsEnabled(false)
                setStatusText(R.string.subject_status_connecting)
            }
            ConnectionState.CONNECTED -> applyToBinding {
                // The 500 ms pause lets the progress animation finish before the avatar is shown.
                // The avatar stays hidden if video sharing is already on.
                launch {
                    progressWithAnimation.finishAnimation()
                    delay(500)
                    val isSharing = viewModel.isSharing
                    avatar.isVisible = !isSharing
                    avatarAnimation.isVisible = !isSharing
                    setBottomControlsEnabled(true)

                    // handleActiveState ignores states that arrive before CONNECTED, so the
                    // current active state is applied once here. A null active state leaves the
                    // whole let block, which also skips registering the video-track and motion
                    // observers.
                    service?.slaveState?.let { state ->
                        handleActiveState(state.activeState.value ?: return@let)
                        observeNonNull(state.primaryVideoTrack, ::handleRemoteVideoTrack)
                        observeNonNull(state.motionState, ::handleMotionState)
                    }
                }
            }

            ConnectionState.DISCONNECTED -> {
                // On DISCONNECTED the bottom controls keep their current enabled state. Only the
                // event is logged and the status text is changed.
                logEvent("connection_lost_during_monitoring")
                setStatusText(R.string.subject_status_unknown)
            }

            else -> {
            }
        }
    }

    private fun handleMasterState(masterState: MasterState) {
        Timber.d("Master Activity: Local master state changed: $masterState")
        // Every masterState delivered adds one more observer for its local video track.
        observeNonNull(masterState.videoTrack, ::handleLocalVideoTrack)
    }

    private fun handleLocalVideoTrack(videoTrack: VideoTrack) {
        Timber.d("Master Activity: Local video track: $videoTrack")
        // The local track goes to the small preview. The remote track goes to videoView in
        // handleRemoteVideoTrack.
        applyToBinding { localVideoPreview.addVideoTrack(videoTrack) }
    }

    private fun handleMonitorState(monitorState: MasterActivityVM.MonitorStates) {
        Timber.d("Master Activity: Master state changed: $monitorState")
        // The overlay is shown only for Loading, so every other state hides it, including Error.
        setLoading(
            isLoading = monitorState is MasterActivityVM.MonitorStates.Loading,
            messageRes = R.string.progress_downloading_subject_data_clone,
        )
        when (monitorState) {
            is MasterActivityVM.MonitorStates.InitialMonitorSettingsFound -> {
                handleInitialSettings(monitorState.initialMonitoringSettings)
            }

            MasterActivityVM.MonitorStates.Error -> {
            }

            else -> {
            }
        }
    }

    private fun handleInitialSettings(initialMonitoringSettings: InitialMonitoringSettings) {
        // The settings must be on the intent before bindMasterService is called, because that
        // intent is what is handed over for binding.
        serviceIntent.putExtra(
            "initial_monitoring_settings",
            initialMonitoringSettings,
        )

        // The account UI is refreshed even on recreation, because the views are new.
        handleUserAccountState(initialMonitoringSettings.userAccountState)

        // On recreation the service binding from before is kept. Clearing the flag here means a
        // later settings emission binds normally.
        if (viewModel.isRecording) {
            Timber.d("Master Activity: Screen is rotated")
            viewModel.isRecording = false
            return
        }
        Timber.d("Master Activity: Screen is not rotated - check webrtc permissions")

        if (PermissionHelper.hasMonitoringPermissions(this)) {
            Timber.d("Master Activity: Webrtc permissions already granted")
            viewModel.bindMasterService(serviceIntent)
        } else {
            // Both a denial and a permanent refusal end the screen with the same toast. Binding
            // happens only after the permissions are granted.
            requestStoragePermissions(
                onGranted = {
                    Timber.d("Master Activity: Webrtc permissions actually granted")
                    viewModel.bindMasterService(serviceIntent)
                },
                onDenied = {
                    Timber.d("Master Activity: Webrtc permissions actually denied ")
                    showToast(R.string.onboarding_subtitle_permissions)
                    finish()
                },
                onForbidden = {
                    Timber.d("Master Activity: Webrtc permissions actually forbidden ")
                    showToast(R.string.onboarding_subtitle_permissions)
                    finish()
                },
            )
        }
    }

    private fun handleUserAccountState(userAccountState: UserAccountState) {
        // Premium accounts hide the cart. Trial accounts show it, linking to the CART sale screen.
        // Any other account state leaves both views as they are.
        applyToBinding {
            when {
                userAccountState.isPremium() -> {
                    cartArrow.isGone = true
                    timeLabel.text = getString(R.string.monitoring_time)
                }

                userAccountState is UserAccountState.Trial -> {
                    timeLabel.text = getString(R.string.trial_time_label)
                    cartArrow.isVisible = true
                    cartArrow.setSafeClickListener {
                        startActivity(FullScreenBillingDialogActivity::class.java, FullScreenBillingDialogActivity.createArguments(
                                saleType = FullScreenBillingDialogActivity.SaleType.CART,
                            ),
                        )
                    }
                }
            }
        }
    }

    private fun updateTotalMonitorTime(totalMonitorTime: Long) {
        // Fed by remainingTimeData. TimeHelper turns the Long into the displayed text.
        val text = TimeHelper.formatTime(totalMonitorTime)
        binding.monitorTimeValue.text = text
    }

    private fun handleMotionState(motionState: MotionState) {
        Timber.d("Master Activity: Motion detection state: $motionState")
        // The state comes from slaveState.motionState, which is observed only once the peers are
        // CONNECTED.
        withTopControls { motionDetection.setMotionState(motionState) }
    }

    private fun handleSlaveState(slaveState: SlaveState) {
        Timber.d("Master Activity: Remote slave state changed: $slaveState")

        // Each call registers new observers with this activity as owner, so they end with the
        // activity rather than with the service.
        withTopControls {
            observeNonNull(slaveState.battery) { battery.setImageResource(it.getBatteryIconRes()) }
            observeNonNull(slaveState.connectivityState) { connectivity.setImageResource(it.getConnectivityIconRes()) }
        }

        observeNonNull(slaveState.activeState, ::handleActiveState)
        observeNonNull(slaveState.camera, ::handleCameraCapabilities)
        observeNonNull(slaveState.orientation, ::handleCameraOrientation)
        // Connection state is observed here. The video-track and motion observers in the CONNECTED
        // branch add to the ones registered in this method.
        observeNonNull(slaveState.connectionState, ::handleConnectionState)
        observeNonNull(slaveState.primaryVideoTrack, ::handleRemoteVideoTrack)
        observeNonNull(slaveState.enabled, ::updateCameraSwapEnabled)
        observeNonNull(slaveState.byteState, ::handleTorchBrightness)
    }

    private fun handleRemoteVideoTrack(videoTrack: VideoTrack) {
        Timber.d("Master Activity: Remote video track: $videoTrack")
        binding.videoView.bindVideoTrack(videoTrack)
    }

    private fun updateCameraSwapEnabled(canSwapCamera: Boolean) {
        // Driven by slaveState.enabled, so the remote side decides whether the camera switch can
        // be used.
        bottomControls.cameraSwitch.isEnabled = canSwapCamera
    }

    /**
     * The checked state is sent to setCameraOrientation. handleCameraOrientation checks the button
     * for Orientation.FRONT. The listener is kept as a field so that method can reattach the same
     * handler.
     */
    private val cameraSwitchListener: (CheckableImageButton, Boolean) -> Unit = { _, isColor ->
        Timber.d("Master Activity: Camera switch changed: $isColor")
        service?.setCameraOrientation(isColor)
    }

    /**
     * The torch is on/off only: on sends 100 and off sends 0 through sendBatteryLevel. Both values
     * fit in a Byte. Switching off also hides the brightness slider.
     */
    private val torchListener: (CheckableImageButton, Boolean) -> Unit = { _, value ->
        Timber.d("Master Activity: Torch changed: $value")
        viewModel.isCameraOn = value
        val brightness = if (value) 100 else {
            binding.groupTorchSlider.isGone = true
            0
        }
        service?.sendBatteryLevel(brightness.toByte())
    }

    private fun handleTorchBrightness(brightness: Byte) {
        Timber.d("Master Activity: Torch brightness = $brightness")
        with(bottomControls.torch) {
            // Any positive byte counts as on. For example, 0 unchecks the torch and hides the
            // slider, while 40 checks it.
            val isOn = brightness > 0

            // The listener is detached while isChecked follows the remote value, so the change is
            // not sent back to the service. It is reattached afterwards.
            resetCheckedChangeListener()
            viewModel.isCameraOn = isOn
            isChecked = isOn
            // Turning on asks the service for fresh camera capabilities. handleCameraCapabilities,
            // which observes slaveState.camera, is what may then show the slider.
            if (isOn) service?.updateCameraCapabilities() else binding.groupTorchSlider.isGone = true
            setOnCheckedChangeListener { buttonView, value ->
                torchListener(buttonView, value)
            }
        }
    }

    private fun handleTrialExpired(trialExpired: Boolean) {
        Timber.d("Master Activity: Trial is expired: $trialExpired")
        // On expiry the service is disconnected before the CART_EXPIRED sale screen opens. A false
        // value does nothing.
        if (trialExpired) {
            service?.setDisconnected(true)
            startActivity(FullScreenBillingDialogActivity::class.java, FullScreenBillingDialogActivity.createArguments(
                    saleType = FullScreenBillingDialogActivity.SaleType.CART_EXPIRED,
                ),
            )
        }
    }

    private fun handleVideoOn(videoOn: Boolean) {
        // isAudioEnabled holds whether the zoom controls are shown, as set by toggleZoomControls.
        val isZoomVisible = viewModel.isAudioEnabled
        Timber.d("Master Activity: Toggle videoOn = $videoOn, zoomOn = $isZoomVisible")
        // isSharing records the video state that handleActiveState, handleTalkingOn and
        // handleCameraCapabilities read.
        viewModel.isSharing = videoOn
        applyToBinding {
            if (videoOn) {
                setupVideoSurface()
                progressWithAnimation.startAnimation()
                Timber.d("Master activity: Talk with video: ${viewModel.isFlashOn}")
                // The talk-with-video choice in isFlashOn is sent again each time video starts.
                service?.setSpeakerEnabled(viewModel.isFlashOn)
            } else {
                // Turning video off also turns off the local display and unchecks the preview's
                // video, so talk-with-video cannot outlive the video stream.
                service?.setDisplayOn(false)
                localVideoPreview.setVideoChecked(false)
                videoView.releaseRenderer()
                progressWithAnimation.finishAnimation()
            }

            avatar.isInvisible = videoOn
            avatarAnimation.isInvisible = videoOn
            videoView.isVisible = videoOn
            // Example with video on and zoom hidden: the extended controls are shown, zoom is
            // hidden, and the widgets stay visible. With zoom shown, only the zoom group is
            // visible and the widgets become invisible.
            groupExtendedVideoControls.isVisible = videoOn && !isZoomVisible
            groupZoom.isVisible = isZoomVisible && videoOn
            groupAllWidgets.isInvisible = isZoomVisible
            groupTorchSlider.isGone = true
            // The local preview is shown only while talking (isScreenCapturing) with video on.
            localVideoPreview.isVisible = videoOn && viewModel.isScreenCapturing
            setTalkAnimation(shouldPlay = viewModel.isScreenCapturing && !isZoomVisible)

            // Update status icon (active / inactive)
            service?.slaveState?.activeState?.value?.let(::handleActiveState)
        }

        // The stream state is sent after the views are updated, both when turning on and off.
        service?.setStreamActive(videoOn)
    }

    /**
     * Toggles the zoom controls when the video background is clicked.
     */
    private val avatarClickListener = View.OnClickListener {
        toggleZoomControls()
    }

    private fun setupVideoSurface() {
        applyToBinding {
            Timber.d("Master Activity: Setup video surface renderer")
            // Finishing the progress on the first frame ends the loading animation started in
            // handleVideoOn. Clicks on the view toggle the zoom controls.
            videoView.initVideoView(
                zoomText = zoomControls.zoomText,
                onFirstFrameRendered = {
                    Timber.d("Master Activity: First frame rendered")
                    progressWithAnimation.finishAnimation()
                },
                zoomListener = avatarClickListener,
            )
        }
    }

    private fun setupZoomControls() {
        withZoomControls {
            // This restores the scale saved in onSaveInstanceState. On a fresh start it applies
            // whatever viewModel.volume already holds.
            binding.videoView.setCurrentZoomScale(viewModel.volume)
            zoomIn.setOnClickListener { binding.videoView.resetScale() }
            zoomOut.setOnClickListener { binding.videoView.enableScaling() }
        }
    }

    private fun toggleZoomControls() {
        applyToBinding {
            // The new state is the opposite of the zoom group's current visibility. It is stored
            // in isAudioEnabled so handleVideoOn and the talk listener keep the same layout.
            val isZoomVisible = !groupZoom.isVisible
            Timber.d("Show zoom: $isZoomVisible")
            viewModel.isAudioEnabled = isZoomVisible
            groupAllWidgets.isInvisible = isZoomVisible
            groupExtendedVideoControls.isVisible = !isZoomVisible
            groupZoom.isVisible = isZoomVisible
            // The talk animation plays only while talking and with zoom hidden.
            setTalkAnimation(shouldPlay = viewModel.isScreenCapturing && !isZoomVisible)
        }
    }

    private fun setupMotionDetection() {
        withTopControls {
            motionDetection.setOnToggleListener { isEnabled ->
                Timber.d("Master Activity: Motion detection enabled: $isEnabled")
                logEvent("click_icon_motion_detection")
                // The toggle is sent to the service through setMonitoringEnabled. The displayed
                // motion state still comes from the remote side through handleMotionState.
                service?.setMonitoringEnabled(isEnabled)
            }
        }
    }

    private fun setupTalkListener() {
        // The preview's video toggle is sent as setSpeakerEnabled and remembered in isFlashOn.
        // handleVideoOn and handleTalkingOn send it again or reapply it later.
        val listener = { isEnabled: Boolean ->
            service?.setSpeakerEnabled(isEnabled)
            viewModel.isFlashOn = isEnabled
        }
        binding.localVideoPreview.setOnVideoCheckedListener(listener)
    }

    private fun setupTorchSlider() {
        binding.torchSlider.addOnChangeListener { _, value, fromUser ->
            Timber.d("Master Activity: Torch slider changed value: $value, fromUser: $fromUser")
            // Only user drags are sent, so setting the slider from code produces no message. The
            // Float is truncated to Int before the Byte conversion, for example 57.8 becomes 57.
            if (fromUser) {
                service?.sendBatteryLevel(value.toInt().toByte())
            }
        }
    }

    private fun setBottomControlsEnabled(enabled: Boolean) {
        withBottomControls {
            // All five controls switch together. They are disabled while connecting and enabled
            // after CONNECTED.
            videoControl.isEnabled = enabled
            mute.isEnabled = enabled
            talk.isEnabled = enabled
            cameraSwitch.isEnabled = enabled
            torch.isEnabled = enabled
        }
    }

    private fun setTalkAnimation(shouldPlay: Boolean) {
        withBottomControls {
            talkAnimation.apply {
                // Besides pausing, the animation is set to GONE, so it takes no layout space when
                // stopped.
                if (shouldPlay) {
                    Timber.d("Play talk animation")
                    playAnimation()
                    visibility = View.VISIBLE
                } else {
                    Timber.d("Pause talk animation")
                    pauseAnimation()
                    visibility = View.GONE
                }
            }
        }
    }

    private fun setStatusText(@StringRes stringRes: Int) {
        withTopControls { subjectStatusText.text = getString(stringRes) }
    }

    private fun showActiveTimeText(activeTime: String) {
        // Fed by currentCameraIdData from the service.
        withTopControls { subjectStateTime.text = activeTime }
    }

    private fun handleTalkingOn(talkingOn: Boolean) {
        applyToBinding {
            // Example: talking with video on shows the preview. Its video is checked only when
            // isFlashOn is also true, and setDisplayOn follows whether the preview is shown.
            val showLocalPreview = talkingOn && viewModel.isSharing
            localVideoPreview.isVisible = showLocalPreview
            Timber.d("Master Activity: toggle video preview showLocalPreview = $showLocalPreview")
            if (showLocalPreview && viewModel.isFlashOn) {
                Timber.d("Master activity: Talk with video ON")
                localVideoPreview.setVideoChecked(on = true)
            } else {
                Timber.d("Master activity: Talk with video OFF")
                localVideoPreview.setVideoChecked(on = false)
            }
            service?.setDisplayOn(showLocalPreview)
        }
    }

    private fun bindBottomControls() = withBottomControls {
        // Video on/off goes through handleVideoOn, which updates the layout and the stream state.
        videoControl.setOnCheckedChangeListener { _, isChecked ->
            logEvent(if (isChecked) "start_video_monitoring" else "stop_video_monitoring")
            handleVideoOn(videoOn = isChecked)
        }

        torch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) logEvent("light_on_parent")
            torchListener(buttonView, isChecked)
        }

        mute.setOnCheckedChangeListener { _, checked ->
            Timber.d("Mute changed: $checked")

            if (checked) logEvent("mute_sounds")
            // The mute state is kept in isLocationEnabled so recreation can check mute again. It
            // is sent through setCameraMuted.
            viewModel.isLocationEnabled = checked
            service?.setCameraMuted(checked)
        }

        talk.setOnCheckedChangeListener { _, checked ->
            Timber.d("Master Activity: Talk changed = $checked")
            logEvent(if (checked) "mike_on" else "mike_off")

            // The talk state is kept in isScreenCapturing, which handleVideoOn and
            // toggleZoomControls read for the preview and the animation.
            viewModel.isScreenCapturing = checked
            setTalkAnimation(shouldPlay = checked && !viewModel.isAudioEnabled)
            handleTalkingOn(talkingOn = checked)
            service?.setVideoEnabled(checked)
        }

        cameraSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            cameraSwitchListener(buttonView, isChecked)
        }

        // The listeners are attached above, so restoring these checked states from the view-model
        // flags happens only after they are in place.
        if (viewModel.isSharing) {
            Timber.d("Master Activity: Video on")
            videoControl.isChecked = true
        }

        if (viewModel.isScreenCapturing) {
            Timber.d("Master Activity: Talk on")
            talk.isChecked = true
        }

        if (viewModel.isCameraOn) {
            Timber.d("Master Activity: Torch on")
            torch.isChecked = true
        }

        if (viewModel.isLocationEnabled) {
            Timber.d("Master Activity: Mute on")
            mute.isChecked = true
        }

        // After recreation with video off, the widgets group is made visible explicitly.
        if (viewModel.isRecording && !viewModel.isSharing) {
            binding.groupAllWidgets.isVisible = true
        }
    }

    private fun handleCloseMonitoring(closeMonitoring: Boolean) {
        Timber.d("Master Activity: Close monitoring: $closeMonitoring")
        // Only true closes the screen. The service is told to disconnect before finish().
        if (closeMonitoring) {
            service?.setDisconnected(true)
            finish()
        }
    }

    private fun handleCameraCapabilities(camera: Camera) {
        Timber.d("Master Activity: Observe camera capabilities = $camera")
        // The slider is hidden first, then shown only when video is shared, the torch is on and
        // the torch is LINEAR.
        binding.groupTorchSlider.isGone = true
        withBottomControls {
            val torch = camera.torch
            val isCameraOn = viewModel.isSharing && viewModel.isCameraOn
            Timber.d("Master Activity: Torch & video ON = $isCameraOn")
            // Example: LINEAR with sharing and the torch on enables the button and shows the
            // slider. LINEAR with the torch off only enables the button. NONE disables it.
            when {
                isCameraOn && torch == Torch.LINEAR -> {
                    bottomControls.torch.isEnabled = true
                    binding.groupTorchSlider.isVisible = true
                }

                torch == Torch.ON_OFF || torch == Torch.LINEAR -> {
                    bottomControls.torch.isEnabled = true
                }

                torch == Torch.NONE -> {
                    bottomControls.torch.isEnabled = false
                }
            }
        }
    }

    private fun handleCameraOrientation(cameraOrientation: Orientation) = withBottomControls {
        Timber.d("Master Activity: Camera direction changed: $cameraOrientation")
        cameraSwitch.apply {
            // The listener is detached while syncing to the remote orientation, so the change is
            // not sent back through setCameraOrientation.
            resetCheckedChangeListener()
            isChecked = cameraOrientation == Orientation.FRONT
            setOnCheckedChangeListener { buttonView, isChecked ->
                cameraSwitchListener(buttonView, isChecked)
            }
        }
    }

    private fun handleActiveState(state: ActiveState) {
        Timber.d("Master Activity: Subject state: $state")

        val connectionState = service?.slaveState?.connectionState?.value
        val notConnected = connectionState != ConnectionState.CONNECTED

        // Before CONNECTED the state is ignored. The CONNECTED branch of handleConnectionState
        // applies it later.
        if (notConnected) {
            Timber.d("Master Activity: Active state - Devices aren't connected yet")
            return
        }

        val noVisibleVideo = !viewModel.isSharing
        val progressVisible = binding.progressWithAnimation.isTimerRunning()

        applyToBinding {
            // The avatar is shown only with no video and with the progress timer stopped.
            avatar.isVisible = noVisibleVideo && !progressVisible
            avatarAnimation.isVisible = noVisibleVideo && !progressVisible
        }

        when (state) {
            ActiveState.ACTIVE -> {
                // The animation plays only when no video covers the avatar, going by its condition
                // argument.
                binding.avatarAnimation.setAnimationAndPlay(
                    anim = R.raw.anim_noisy,
                    condition = noVisibleVideo,
                )
                setStatusText(R.string.subject_status_active_clone)

            }

            ActiveState.INACTIVE -> {
                binding.avatarAnimation.setAnimationAndPlay(
                    anim = R.raw.anim_asleep,
                    condition = noVisibleVideo,
                )
                setStatusText(R.string.subject_status_inactive_clone)

            }

            ActiveState.UNKNOWN -> {
                // UNKNOWN hides the animation, while the avatar visibility set above stays as it
                // is.
                binding.avatarAnimation.hide()
                setStatusText(R.string.connectivity_unknown)
            }

            else -> {
            }
        }
    }

    private fun loadSubjectAvatar(subject: Subject) = applyToBinding {
        // Runs in a coroutine so the custom avatar URL and the subject auth can be fetched before
        // the image loads.
        launch {
            // Customisable avatars load from a URL with auth and a placeholder. Every other type
            // uses loadAvatar.
            if (subject.avatarType == AvatarType.CUSTOMIZABLE) {
                val customAvatarUrl = viewModel.getCustomAvatarUrl(subject.id)
                val subjectAuth = viewModel.getSubjectAuth()
                avatar.loadImage(
                    url = customAvatarUrl,
                    placeholder = R.drawable.avatar_custom,
                    doCircleCrop = true,
                    auth = subjectAuth,
                )

                Timber.d("Master Activity: Load custom avatar from $customAvatarUrl")
            } else {
                avatar.loadAvatar(subject.avatarType)
                Timber.d("Master Activity: Load default avatar ${subject.avatarType}")
            }
        }
    }

    companion object {
        /**
         * The "subjects" key must match the one read in onCreate. That read uses only the first
         * element.
         */
        fun createArguments(subjects: Array<Subject>) = Bundle().apply {
            putParcelableArray("subjects", subjects)
        }
    }
}
