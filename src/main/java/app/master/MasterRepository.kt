/*
 * Declares the parent station's control surface and the callback its service receives.
 * MasterRepository sends settings and media toggles for the monitored subject, and
 * MasterMonitoringCallback carries the baby station's state back. Every MasterRepository command
 * suspends except setPreview, and the incoming video is exposed as a VideoTrack.
 */
package app.master

import cz.talsator.monitoring.core.models.MonitorNotificationsSettings
import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.messenger.models.ActiveState
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.ConnectivityState
import cz.talsator.monitoring.messenger.models.ControlMessageData
import cz.talsator.monitoring.messenger.models.MotionState
import cz.talsator.monitoring.messenger.models.StatusMessageData
import org.webrtc.VideoTrack

/**
 * The parent station's monitoring of one subject (MasterRepositoryImpl).
 */
interface MasterRepository {
    /**
     * A non-null val, unlike the nullable track that MasterMonitoringCallback.onVideoTrackChanged
     * reports.
     */
    val videoTrack: VideoTrack
    /**
     * The only non-suspending command, so UI code can toggle it directly without a coroutine.
     */
    fun setPreview(enabled: Boolean)
    suspend fun setMotionDetection(enabled: Boolean)
    suspend fun setAudioThreshold(threshold: Int)
    suspend fun setTalking(talking: Boolean)
    suspend fun setSendingVideo(sending: Boolean)
    suspend fun setTorch(torch: Byte)
    suspend fun updateNotifications(notifications: ControlMessageData.Notifications)
    suspend fun switchCamera(orientation: Orientation)
    suspend fun setStreamActive(watching: Boolean)
    suspend fun setListeningAudio(listening: Boolean)
    suspend fun stop()
}

/**
 * The baby station's state as the parent station's service receives it.
 */
interface MasterMonitoringCallback {
    fun onIntervalChanged(interval: Int)
    fun onMotionDetectionChanged(value: Boolean)
    fun onConnectionStateChanged(connectionState: ConnectionState)
    fun onActiveStateChanged(activeState: ActiveState)
    fun onByteStateChanged(value: Byte)
    fun onBatteryChanged(battery: StatusMessageData.Battery)
    fun onIntegerStateChanged(value: Int)
    fun onConnectivityStateChanged(connectivityState: ConnectivityState)
    fun onNotificationsSettingsChanged(monitorNotifications: MonitorNotificationsSettings)
    fun onCameraChanged(currentCameraId: String)
    fun onMotionStateChanged(motionState: MotionState)
    fun onVideoTrackChanged(track: VideoTrack?)
    fun onRemoteDeviceIdReceived(deviceId: String)
}
