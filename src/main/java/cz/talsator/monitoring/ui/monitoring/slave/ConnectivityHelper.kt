/*
 * Turns a network's capabilities into the short connection name that
 * BatteryStateMapper.toConnectivityState maps to a ConnectivityState. A name with no matching
 * STATE_ constant maps to STATE_UNKNOWN there.
 */
package cz.talsator.monitoring.ui.monitoring.slave

import android.annotation.SuppressLint
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

object ConnectivityHelper {

    /**
     * Names the kind of connection: the transport, or for a mobile network its generation.
     * Reading the mobile network type needs READ_PHONE_STATE, one of the monitoring permissions.
     */
    @SuppressLint("MissingPermission")
    fun determineState(capabilities: NetworkCapabilities, telephonyManager: TelephonyManager): String =
        when {
            // The checks run in this order, so a network with several transports gets the first
            // name listed; a VPN over Wi-Fi, for example, is named vpn.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> "p2p"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                when (telephonyManager.dataNetworkType) {
                    TelephonyManager.NETWORK_TYPE_NR -> "5g"
                    TelephonyManager.NETWORK_TYPE_LTE -> "lte"
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN -> "edge"
                    // Any other mobile type, such as UMTS or HSPA, falls to the 3g branch below.
                    TelephonyManager.NETWORK_TYPE_UNKNOWN -> "unknown"
                    else -> "3g"
                }
            else -> "unknown"
        }
}
