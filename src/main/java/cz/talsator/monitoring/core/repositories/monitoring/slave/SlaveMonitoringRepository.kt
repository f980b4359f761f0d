/*
 * Contract between the station's service and its monitoring. The repository exposes a video track
 * plus preview, torch and broker control, along with suspending setters for detection, audio,
 * camera, connectivity, notifications, activity and battery. The second interface lists the events
 * the service is told about.
 */
package cz.talsator.monitoring.core.repositories.monitoring.slave

import cz.talsator.monitoring.core.models.MonitorNotificationsSettings
import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.messenger.models.ActiveState
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.ConnectivityState
import cz.talsator.monitoring.messenger.models.StatusMessageData
import org.webrtc.VideoTrack

/**
 * The baby station's monitoring of its subject (SlaveMonitoringRepositoryImpl).
 */
interface SlaveMonitoringRepository {
    /**
     * The track is non-null, so it must be available whenever this property is read.
     */
    val videoTrack: VideoTrack
    fun setPreviewEnabled(enabled: Boolean)
    fun setTorch(value: Byte)
    /**
     * Connects the messenger to the broker this device runs.
     */
    fun connectToLocalMqttBroker()
    /**
     * From here on the calls suspend and must run in a coroutine, unlike the members above.
     */
    suspend fun setMotionDetection(enabled: Boolean)
    suspend fun setAudioThreshold(value: Int)
    suspend fun setAudioLevel(value: Int)
    suspend fun switchCamera()
    suspend fun setConnectivityState(state: ConnectivityState)
    suspend fun stopMonitoring(sendStatus: Boolean)
    suspend fun updateNotificationSettings(notifications: StatusMessageData.Notifications)
    suspend fun setActiveState(activeState: ActiveState, activityDetected: Boolean)
    /**
     * Both flags arrive alongside the battery data, so the caller decides whether a charger is
     * needed and whether the battery is low.
     */
    suspend fun updateBatteryStatus(battery: StatusMessageData.Battery, chargerNeeded: Boolean, lowBattery: Boolean)
}

/**
 * What the baby station's service hears from its monitoring.
 */
interface SlaveMonitoringCallback {
    fun onAudioLevelChanged(level: Int)
    fun onConnectionStateChanged(state: ConnectionState)
    fun onNotificationsSettingsChanged(monitorNotifications: MonitorNotificationsSettings)
    fun onCameraOrientationChanged(cameraOrientation: Orientation)
    fun onMotionDetectionChanged(enabled: Boolean)
    fun onCameraChanged(currentCameraId: String)
    fun onUnitEvent()
    fun onByteStateChanged(value: Byte, flag: Boolean)
    fun onConnectivityStateChanged(state: ConnectivityState)
    fun onStopped()
    /**
     * The local and remote tracks arrive together with the speaking flag.
     */
    fun onSpeakingChanged(speaking: Boolean, localVideoTrack: VideoTrack, remoteVideoTrack: VideoTrack)
}
