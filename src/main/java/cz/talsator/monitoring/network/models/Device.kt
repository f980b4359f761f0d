/*
 * Holds a device's id, type, name, API key, Platform and capabilities, all non-null.
 */
package cz.talsator.monitoring.network.models

import cz.talsator.monitoring.device.models.Platform

data class Device(
    val id: String,
    val type: String,
    val name: String,
    val apiKey: String,
    val platform: Platform,
    val capabilities: String,
)
