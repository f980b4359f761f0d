/*
 * Declares the listener the parent station's MQTT client calls as values arrive from the baby
 * station, with one method per kind of incoming value; every method returns Unit, so the callee
 * only reacts to what is pushed.
 */
package app.master

import cz.talsator.monitoring.messenger.models.ActiveState
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.ConnectivityState
import cz.talsator.monitoring.messenger.models.MotionState
import cz.talsator.monitoring.messenger.models.RtcMessageData
import cz.talsator.monitoring.messenger.models.RtcSubtype
import cz.talsator.monitoring.messenger.models.StatusMessageData

/**
 * What the parent station hears from the baby station over MQTT (MasterMqttMonitoring).
 */
interface MasterCallback {
    fun onConnectionStateChanged(state: ConnectionState, local: Boolean)
    fun onActiveState(activeState: ActiveState)
    fun onAudioLevel(level: Int)
    fun onAudioThreshold(threshold: Int)
    fun onNotificationsSettings(notifications: StatusMessageData.Notifications)
    /**
     * The torch level arrives as a Byte, the same type MasterRepository.setTorch sends.
     */
    fun onTorchBrightness(torch: Byte)
    fun onCameraChanged(currentCameraId: String)
    fun onBattery(battery: StatusMessageData.Battery)
    fun onConnectivity(state: ConnectivityState)
    fun onMotionDetectionSettings(enabled: Boolean)
    fun onMotionState(motionState: MotionState)
    /**
     * data is nullable, so an RTC subtype may arrive without a payload; fromDeviceId names the
     * peer that sent it.
     */
    fun onRtcMessage(fromDeviceId: String, subtype: RtcSubtype, data: RtcMessageData?)
}
