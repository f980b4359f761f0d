/*
 * Declares the listener the baby station's MQTT client calls for each incoming command. Per-viewer
 * toggles carry senderDeviceId, while threshold, torch and motion-detection settings carry no
 * sender.
 */
package app.slave

import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.messenger.models.ControlMessageData
import cz.talsator.monitoring.messenger.models.RtcMessageData
import cz.talsator.monitoring.messenger.models.RtcSubtype

/**
 * What the baby station hears from parent stations over MQTT (SlaveMqttMonitoring).
 */
interface SlaveCallback {
    fun onAudioThreshold(value: Int)
    fun onMotionDetection(on: Boolean)
    fun onSpeakVideo(on: Boolean, senderDeviceId: String)
    fun onVideo(on: Boolean, senderDeviceId: String)
    fun onAudio(on: Boolean, senderDeviceId: String)
    fun onTorch(value: Byte)
    /**
     * orientation is nullable, so a request may arrive without an Orientation.
     */
    fun onNextCamera(orientation: Orientation?)
    fun onTakeSnapshot(subjectId: String)
    fun onRtcMessage(fromDeviceId: String, subtype: RtcSubtype, data: RtcMessageData?)
    fun onNotifications(notifications: ControlMessageData.Notifications)
}
