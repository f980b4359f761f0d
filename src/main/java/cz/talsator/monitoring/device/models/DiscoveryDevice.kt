/*
 * Records one discovered peer: identity fields stay fixed, while role, subjects, last message
 * time, service record and app state change in place.
 */
package cz.talsator.monitoring.device.models

import android.net.nsd.NsdServiceInfo
import androidx.annotation.Keep

@Keep
data class DiscoveryDevice(

        val deviceId: String,
        val version: String,
        val platform: Platform,

        var role: DeviceRole,
        var subjectIds: Set<String>,
        val deviceName: String,

        var lastMessageTime: Long,
        var bonjour: NsdServiceInfo?,

        var appState: AppState?
)
