package cz.talsator.monitoring.device.models

/**
 * Whether a skin alert is active, and which skin it uses.
 */
data class SkinAlert(
    val isEnabled: Boolean,
    val skin: String,
)
