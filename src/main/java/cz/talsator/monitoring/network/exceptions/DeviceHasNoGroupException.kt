/*
 * Signals that a device belongs to no group, using a fixed message.
 */
package cz.talsator.monitoring.network.exceptions

class DeviceHasNoGroupException : Exception("Device isn't in any group")
