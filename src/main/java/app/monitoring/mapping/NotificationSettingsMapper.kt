/*
 * Converts notification switches between the monitor settings model and the control and status
 * message models, in both directions. Each constructor takes its arguments by position, so the
 * argument order must match the parameter order even where the names differ.
 */
package app.monitoring.mapping

import cz.talsator.monitoring.core.models.MonitorNotificationsSettings
import cz.talsator.monitoring.messenger.models.ControlMessageData
import cz.talsator.monitoring.messenger.models.StatusMessageData

/**
 * The control message's charging, disconnect and awake flags land in the settings'
 * unplugged-charging, slave-disconnect and slave-awake slots.
 */
fun ControlMessageData.Notifications.toMonitorSettings(): MonitorNotificationsSettings = MonitorNotificationsSettings(
    batteryCharging,
    batteryLowLevel,
    childDisconnect,
    childAwake,
    mobileDataWarning,
    motionDetected
)

fun StatusMessageData.Notifications.toMonitorSettings(): MonitorNotificationsSettings = MonitorNotificationsSettings(
    batteryCharging,
    batteryLowLevel,
    childDisconnect,
    childAwake,
    mobileDataWarning,
    motionDetected
)

/**
 * This is the reverse of the control mapping above, so round-tripping keeps every flag in its
 * slot.
 */
fun MonitorNotificationsSettings.toControlNotifications(): ControlMessageData.Notifications = ControlMessageData.Notifications(
    unpluggedFromBatteryCharging,
    batteryLowLevel,
    slaveDisconnect,
    slaveAwake,
    mobileDataWarning,
    motionDetected
)

fun MonitorNotificationsSettings.toStatusNotifications(): StatusMessageData.Notifications = StatusMessageData.Notifications(
    unpluggedFromBatteryCharging,
    batteryLowLevel,
    slaveDisconnect,
    slaveAwake,
    mobileDataWarning,
    motionDetected
)
