/*
 * Couples an API key string with a Platform value held in name.
 */
package cz.talsator.monitoring.network.models

import cz.talsator.monitoring.device.models.Platform

data class ExtendedPlatform(val apiKey: String, val name: Platform)
