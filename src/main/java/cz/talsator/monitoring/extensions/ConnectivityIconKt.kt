/*
 * Maps a connectivity state to its status icon; LTE uses the 4G icon.
 */
package cz.talsator.monitoring.extensions

import androidx.annotation.DrawableRes
import cz.talsator.annie3.R
import cz.talsator.monitoring.messenger.models.ConnectivityState

@DrawableRes
fun ConnectivityState.getConnectivityIconRes(): Int =
    when (this) {
        ConnectivityState.STATE_WIFI -> R.drawable.ic_connectivity_wifi
        ConnectivityState.STATE_ETHERNET -> R.drawable.ic_connectivity_ethernet
        ConnectivityState.STATE_VPN -> R.drawable.ic_connectivity_vpn
        ConnectivityState.STATE_P2P -> R.drawable.ic_connectivity_p2p
        ConnectivityState.STATE_EDGE -> R.drawable.ic_connectivity_edge
        ConnectivityState.STATE_3G -> R.drawable.ic_connectivity_3g
        ConnectivityState.STATE_LTE -> R.drawable.ic_connectivity_4g
        ConnectivityState.STATE_5G -> R.drawable.ic_connectivity_5g

        else -> R.drawable.ic_connectivity_unknown
    }
